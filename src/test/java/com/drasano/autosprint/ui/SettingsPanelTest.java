/*
 * Drives the settings panel through the client's mouse, wheel and key callbacks at positions
 * worked out from each row's laid-out x, y and width, then checks the configuration, key bindings,
 * theme, HUD flag and saved file that result. Each test starts with open, which gives a fresh
 * game, the panel and one drawn frame so rows have positions; show and settle draw frames 10 ms
 * apart so wall-clock scroll and expand animations can finish before coordinates are read.
 * Internal parts of SettingsScreen and SettingsUi are reached by reflection.
 */
package com.drasano.autosprint.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drasano.autosprint.AutoSprintSettings;
import com.drasano.autosprint.Game;
import com.drasano.autosprint.Keys;
import com.drasano.autosprint.SprintToggle;
import com.drasano.autosprint.gui.SettingsScreen;
import com.drasano.autosprint.hud.NotificationRenderer;
import com.drasano.autosprint.nvg.Fonts;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Job 8: the settings panel, driven with the client's mouse and keys at the positions its rows are laid out at. */
class SettingsPanelTest {
    /**
     * The list's top and bottom in the 640x360 GUI; when scrolled to an end, the first row's top
     * or the last row's bottom rests on these.
     */
    private static final float LIST_TOP = 36, LIST_BOTTOM = 342;
    /**
     * The saved settings file; tests delete it before an action to prove that action writes it.
     */
    private static final Path FILE = Game.DIR.resolve("config").resolve("autosprint.json");
    /**
     * Set afresh by open at the start of every test.
     */
    private class_310 game;
    private AutoSprintSettings config;
    private SettingsUi ui;

    @Test
    void togglesKeyBindingAndCycles() {
        open();
        Row enable = row("Enable AutoSprint"), notify = row("Show on toggle");
        // Clicks land at y + 11, the middle of a row 22 high, and at x + 20, on the row's left
        // side.
        Game.click(enable.x + 20, enable.y + 11);
        Game.click(notify.x + 20, notify.y + 11);
        assertTrue(SprintToggle.isEnabled());
        assertFalse(config.notificationEnabled);

        Row bind = row("Toggle AutoSprint");
        Game.click(controlRight(bind) - 10, bind.y + 11);
        Game.key(GLFW.GLFW_KEY_G);
        // A click on the binding control makes the row take the next key, here G.
        assertEquals(GLFW.GLFW_KEY_G, KeyBindingHelper.getBoundKeyOf(Keys.TOGGLE).method_1444());
        Game.click(controlRight(bind) - 10, bind.y + 11);
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        assertTrue(Keys.isUnbound(Keys.SLOT_TOGGLE));
        // Escape on a row that is taking a key unbinds it instead of closing the panel.
        assertInstanceOf(SettingsScreen.class, game.field_1755); // Escape went to the row, not the panel

        Row font = row("Font");
        Game.click(controlRight(font) - 7, font.y + 11); // the right chevron
        assertEquals(AutoSprintSettings.Face.UI.next(), config.face);
        // A placement is set first to show that choosing an anchor clears it.
        config.placedX = config.placedY = 10;
        Row anchor = show("Anchor");
        float value = Math.max(64, Fonts.ui().width(config.position.label(), 7.6f) + 12);
        // The value box is at least 64 wide, or the label width at size 7.6 plus 12; with a 40 px
        // label it is 64, so the left chevron is hit at controlRight - 85. One step back from the
        // starting position gives TOP_LEFT.
        Game.click(controlRight(anchor) - 28 - value + 7, anchor.y + 11); // the left chevron
        assertEquals(AutoSprintSettings.Position.TOP_LEFT, config.position);
        assertFalse(config.isPlaced());
    }

    @Test
    void sliderClickSnapsToStepAndClamps() {
        open();
        Row size = row("Size"); // 6..40 in steps of 0.5
        // The track is 88 px wide and ends 32 px left of the control's right edge.
        float track = controlRight(size) - 32 - 88;
        // 31% along a 6 to 40 range is 6 + 0.31 * 34 = 16.54, which snaps to the nearest half
        // step, 16.5.
        Game.click(track + 88 * 0.31f, size.y + 11); // 16.54
        assertEquals(16.5f, config.textSize);
        // The drag ends far right of the track and below the row, and the value still follows it,
        // clamped to 40.
        drag(track + 20, size.y + 11, track + 200, size.y + 40);
        assertEquals(40f, config.textSize);
        // A click left of the track clamps to the minimum, 6.
        Game.click(size.x + 20, size.y + 11);
        assertEquals(6f, config.textSize);
    }

    @Test
    void colourRowOpensItsSliderSetsTheColourLiveAndCloses() {
        open();
        Row colour = show("Colour");
        Game.click(colour.x + 20, colour.y + 11);
        // Expanded, the row is a 22 px header plus four 22 px slider lines, 110 in all.
        settle(() -> colour.height() == 22 + 4 * 22);
        assertEquals(22 + 4 * 22, colour.height());
        // The first slider line is Red; a quarter of its track is 63.75, which lands on 64, so
        // only the red byte becomes 0x40 and the others stay 0xFF.
        Game.click(controlRight(colour) - 120 + 88 * 0.25f, colour.y + 22 + 11); // Red at a quarter: 64
        assertEquals(0xFF40FFFF, config.textColor);
        Game.click(colour.x + 20, colour.y + 11);
        settle(() -> colour.height() == 22);
        assertEquals(22, colour.height());
    }

    @Test
    void messageRowPlaceholderEditingEscapeAndCommit() {
        open();
        Row enabling = show("Enabling");
        String placeholder = NotificationRenderer.defaultArrivingMessage(true);
        float fieldX = controlRight(enabling) - 56, fieldY = enabling.y + 11;
        Game.click(fieldX, fieldY);
        // Clicking the empty field fills it with the default arriving text so it can be edited.
        assertEquals(placeholder, config.enablingMessage);
        Game.click(400, 200); // away, unchanged: the placeholder is not kept
        // Leaving it without a change stores an empty string again, which stands for the default.
        assertEquals("", config.enablingMessage);

        Game.click(fieldX, fieldY);
        Game.type("!");
        Game.key(GLFW.GLFW_KEY_ENTER);
        assertEquals(placeholder + "!", config.enablingMessage);

        Game.click(fieldX, fieldY);
        Game.key(GLFW.GLFW_KEY_END);
        Game.type("xy");
        Game.key(GLFW.GLFW_KEY_BACKSPACE);
        // Edits go into the configuration while typing: "xy" then Backspace leaves "!x".
        assertEquals(placeholder + "!x", config.enablingMessage);
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        // Escape drops the uncommitted edit and goes back to the last committed text, and the
        // panel stays open.
        assertEquals(placeholder + "!", config.enablingMessage);
        assertInstanceOf(SettingsScreen.class, game.field_1755);

        Game.click(fieldX, fieldY);
        Game.key(GLFW.GLFW_KEY_END);
        Game.type("?");
        Game.click(400, 200);
        Game.type("z"); // no longer editing
        // Clicking away commits "?", and after that typed keys no longer reach the field.
        assertEquals(placeholder + "!?", config.enablingMessage);
    }

    @Test
    void themePickerCardRetintsThePanel() {
        open();
        assertEquals(0xFF4F8CFF, Theme.accent());
        Row theme = show("Theme");
        Game.click(theme.x + 20, theme.y + 11);
        // Expanded, the row is a 22 px header plus two rows of 40 px cards.
        settle(() -> theme.height() == 22 + 2 * 40);
        float card = (theme.width - 36) / 3;
        // Three cards share the row width less 36 px; the x hits the middle of the first card and
        // the y falls inside the second card row.
        Game.click(theme.x + 12 + card / 2, theme.y + 22 + 3 + 40 + 17); // Rose, first of the second row
        assertEquals("ROSE", config.themePreset);
        // The accent is checked only after a frame has been drawn.
        game.renderFrame();
        assertEquals(0xFFFF5C8A, Theme.accent());
    }

    @Test
    void placeOnScreenDragsWithSnappingSavesCancelsAndKeys() {
        open();
        Row place = show("Place on screen");
        Runnable begin = () -> {
            // The control at the row's right end starts placing mode; the frame draws the toast to
            // be dragged.
            Game.click(controlRight(place) - 5, place.y + 11);
            game.renderFrame();
        };
        begin.run();
        assertFalse(game.field_1690.field_1842); // the HUD shows while placing
        float[] size = NotificationRenderer.measure(config, NotificationRenderer.messageFor(config, true));
        float[] at = NotificationRenderer.anchorOrigin(config.position, 640, 360, size[0], size[1], 0, 0);
        // The centred position; with a 100x20 box it would be 270 and 170.
        int cx = Math.round((640 - size[0]) * 0.5f), cy = Math.round((360 - size[1]) * 0.5f);
        // The box is grabbed 2 px inside its corner and let go 4 px right of and 3 px above
        // centre, and it snaps to the centre lines.
        drag(at[0] + 2, at[1] + 2, cx + 2 + 4, cy + 2 - 3); // 4 and 3 px off the centre lines
        assertEquals(List.of(cx, cy), List.of(config.placedX, config.placedY));
        placeButton(0); // Save
        assertTrue(game.field_1690.field_1842);
        assertEquals(List.of(cx, cy), List.of(config.placedX, config.placedY));

        begin.run();
        drag(cx + 2, cy + 2, 102, 52);
        // Far from the centre there is no snapping: the 2 px grab offset is kept, so 102, 52
        // places the box at 100, 50.
        assertEquals(List.of(100, 50), List.of(config.placedX, config.placedY));
        placeButton(2); // Cancel
        // Cancel brings back the placement saved before this round.
        assertEquals(List.of(cx, cy), List.of(config.placedX, config.placedY));

        begin.run();
        Game.key(GLFW.GLFW_KEY_R);
        // R clears the placement while placing, and Escape then undoes that as a cancel would,
        // without closing the panel.
        assertFalse(config.isPlaced());
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        assertEquals(List.of(cx, cy), List.of(config.placedX, config.placedY));
        assertInstanceOf(SettingsScreen.class, game.field_1755);

        begin.run();
        Game.click(100, 60); // off the toast: centred under the click
        Game.key(GLFW.GLFW_KEY_ENTER);
        // A click off the toast centres it under the click, half the box size back from the point
        // and rounded, and Enter saves it.
        assertEquals(List.of(Math.round(100 - size[0] * 0.5f), Math.round(60 - size[1] * 0.5f)),
                List.of(config.placedX, config.placedY));
        Game.key(GLFW.GLFW_KEY_ESCAPE); // placing is over: Escape now closes the panel
        assertNull(game.field_1755);
    }

    @Test
    void resetEverythingArmsThenResets() throws Exception {
        open();
        config.textSize = 30;
        Row reset = show("Reset everything");
        float bx = controlRight(reset) - 5, by = reset.y + 11;
        Game.click(bx, by);
        // The first click arms the button, the click beside it disarms it, and the third arms it
        // again, so nothing is reset yet.
        Game.click(reset.x + 20, by); // a click beside the button disarms it
        Game.click(bx, by);
        assertEquals(30f, config.textSize);
        Files.deleteIfExists(FILE);
        // A click while armed resets every setting, giving text size 10, and writes the file.
        Game.click(bx, by);
        assertEquals(10f, config.textSize);
        assertTrue(Files.exists(FILE));
    }

    @Test
    void listScrollsWithinItsBoundsAndByItsBar() {
        open();
        Row enable = row("Enable AutoSprint");
        Game.move(100, 100);
        // The wheel moves 24 px per unit, and positive amounts move rows down; this puts the row's
        // top 15 px above the list, so with y 60 the amount is -1.625.
        game.onScroll(0, (LIST_TOP - 15 - enable.y) / 24);
        settle(enable);
        // The click lands on the part of the row scrolled out above the list, and must not reach
        // it.
        Game.click(enable.x + 20, LIST_TOP - 4); // on the row where it is scrolled out above the list
        assertFalse(SprintToggle.isEnabled());

        List<Row> rows = list().rows();
        Row first = rows.get(0), last = rows.get(rows.size() - 1);
        Game.move(100, 100);
        // Wheeling far beyond either end stops exactly at the list's bounds.
        game.onScroll(0, 5);
        settle(first);
        assertEquals(LIST_TOP, first.y, 0.01);
        game.onScroll(0, -100);
        settle(last);
        assertEquals(LIST_BOTTOM, last.y + last.height(), 0.5);

        Game.move(258, 38); // the bar's gutter, at its top
        // Pressing in the bar's gutter at its top leaves the list at its top; dragging down to 190
        // then scrolls it so both ends lie more than 50 px outside the list.
        game.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        game.renderFrame();
        assertEquals(LIST_TOP, first.y, 0.01);
        Game.move(258, 190);
        game.renderFrame();
        game.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        assertTrue(first.y < LIST_TOP - 50 && last.y + last.height() > LIST_BOTTOM + 50);
    }

    @Test
    void hudHiddenWhileOpenAndGivenBackAsItWasAndEscapeSaves() throws Exception {
        open();
        // Opening the panel hides the HUD.
        assertTrue(game.field_1690.field_1842);
        Files.deleteIfExists(FILE);
        Row stay = row("Stay while enabled");
        Game.click(stay.x + 20, stay.y + 11);
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(game.field_1755);
        // Escape gives the HUD back as it was before opening and saves the settings to the file.
        assertFalse(game.field_1690.field_1842);
        assertTrue(Files.readString(FILE).contains("\"stayWhileEnabled\": true"));

        game.field_1690.field_1842 = true;
        game.method_1507(new SettingsScreen(null));
        Game.key(GLFW.GLFW_KEY_ESCAPE);
        // When the HUD was already hidden before opening, closing leaves it hidden.
        assertTrue(game.field_1690.field_1842);
        // Put back to shown, the state open starts from.
        game.field_1690.field_1842 = false;
    }

    /** A fresh game with the HUD shown, the panel opened on it and laid out. */
    private void open() {
        game = Game.fresh();
        config = AutoSprintSettings.get();
        // The HUD is shown first so the tests can see the panel hide it.
        game.field_1690.field_1842 = false;
        SettingsScreen screen = new SettingsScreen(null);
        game.method_1507(screen);
        ui = (SettingsUi) field(screen, "ui");
        // The first frame lays out the rows, so their coordinates are valid afterwards.
        game.renderFrame();
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField searches only the object's own class, not its superclasses; any
            // failure fails the test as an AssertionError.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private OptionList list() {
        return (OptionList) field(ui, "list");
    }

    /** The first row with this label that is not a section heading. */
    private Row row(String label) {
        // Section headings are skipped so a heading with the same text is never picked; a missing
        // label throws.
        return list().rows().stream().filter(r -> !(r instanceof SectionRow) && r.label().equals(label))
                .findFirst().orElseThrow();
    }

    private static float controlRight(Row row) {
        // Controls end 12 px inside the row's right edge, and click offsets are measured from
        // here.
        return row.x + row.width - 12;
    }

    /** The row, wheeled up to near the top of the list once the scroll has settled. */
    private Row show(String label) {
        Row row = row(label);
        Game.move(100, 100);
        // The target is 20 px below the list top, GUI y 56; a row at y 200 needs (56 - 200) / 24 =
        // -6 units.
        game.onScroll(0, (LIST_TOP + 20 - row.y) / 24);
        settle(row);
        return row;
    }

    /** Frames until the row stops moving. */
    private void settle(Row row) {
        // NaN never equals a float, so the first check always fails and at least one frame is
        // drawn.
        float[] seen = {Float.NaN};
        settle(() -> {
            boolean still = row.y == seen[0];
            seen[0] = row.y;
            return still;
        });
    }

    /** Frames 10 ms apart, so the wall-clock animations move on, until {@code done} holds (300 frames at most). */
    private void settle(BooleanSupplier done) {
        // After 300 tries, about 3 s, it returns without failing; callers assert afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            game.renderFrame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void drag(double fromX, double fromY, double toX, double toY) {
        Game.move(fromX, fromY);
        // No frame is drawn between press, move and release.
        game.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        Game.move(toX, toY);
        game.onMouseButton(GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
    }

    /** A click on one of the placement bar's Save, Reset, Cancel pills. */
    private void placeButton(int index) {
        try {
            Method buttons = SettingsUi.class.getDeclaredMethod("placeButtons");
            buttons.setAccessible(true);
            // placeButtons returns x, y, width and height for each pill, in the order Save, Reset,
            // Cancel; the click goes to the centre.
            float[] b = ((float[][]) buttons.invoke(ui))[index];
            Game.click(b[0] + b[2] / 2, b[1] + b[3] / 2);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
