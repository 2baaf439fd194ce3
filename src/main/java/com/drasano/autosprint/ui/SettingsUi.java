package com.drasano.autosprint.ui;

import com.drasano.autosprint.AutoSprintSettings;
import com.drasano.autosprint.Keys;
import com.drasano.autosprint.SprintToggle;
import com.drasano.autosprint.hud.NotificationRenderer;
import com.drasano.autosprint.nvg.Fonts;
import com.drasano.autosprint.nvg.Frame;
import com.drasano.autosprint.nvg.NVG;
import org.lwjgl.glfw.GLFW;

/**
 * The AutoSprint settings panel: a sidebar of options, a live preview of the toast beside it, and an
 * on-screen editor for placing the toast.
 *
 * <p>Drawing is deferred: {@link #requestDraw} records the mouse position, and {@link
 * #renderRequested} draws the latest request inside an NVG frame.
 */
public final class SettingsUi {

  // A magnet snaps the placed toast to centre lines within this many pixels.
  private static final float PLACE_SNAP = 6f;

  private static final String TITLE = "Autosprint Mod 2.0";

  // The preview stage: the real toast on one side, the options affecting it on the other.
  private static final float PREVIEW_GAP = 18f; // window edge → the frame
  private static final float PREVIEW_PAD = 18f; // the toast's room inside the frame
  private static final float PREVIEW_CAPTION_H = 12f; // the caption above the toast
  private static final float PREVIEW_MIN_WIDTH = 150f; // the frame never squeezes smaller than this
  private static final int BRACKET_COLOR = 0xE6FFFFFF; // bracket colour

  private static final float PREVIEW_CORNER = 9f; // frame bracket (L-shaped corner marks)

  // Placement editing: a lean chooser over the toast while it hangs over the world.
  private static final String[] PLACE_ACTIONS = {"Save", "Reset", "Cancel"};
  private static final int PLACE_SAVE = 0; // index of PLACE_ACTIONS
  private static final int PLACE_RESET = 1;
  private static final float PLACE_BUTTON_HEIGHT = 16f; // action pill height
  private static final float PLACE_BUTTON_PAD = 11f; // pill's horizontal padding around its label
  private static final float PLACE_BUTTON_GAP = 3f; // gap between pills
  private static final float PLACE_TRAY_PAD = 4f; // space around the pills
  private static final float PLACE_HINT_GAP = 12f; // hint above the pill tray
  private static final String[] PLACE_HINTS = {"Drag to place", "Drag to move"};
  private static final float PLACE_HINT_TRACKING = 0.13f; // hint letter spacing, in ems
  private static final float PLACE_MARK_GLOW = 9f; // glow ring that marks the set position
  private static final float PLACE_MARK_ALPHA = 0.55f;
  private static final float PLACE_BAR_BOTTOM = 58f; // hint/tray to the screen bottom

  // Hover motion for each placement pill.
  private final Anim[] placeHover = new Anim[PLACE_ACTIONS.length];

  private final AutoSprintSettings config;
  private final OptionList list;
  private final Anim entrance;

  private float screenWidth, screenHeight;
  private float windowX, windowY, windowHeight;

  // Placement editing state.
  private boolean placing;
  private boolean draggingToast;
  private float grabOffsetX, grabOffsetY;
  private int placedXOnEntry, placedYOnEntry;

  // Whether a settings panel is open.
  private static boolean screenOpen;

  // The open instance and its pending draw. A slot, not a queue: only the latest request survives.
  private static SettingsUi pending;
  private static float pendingMouseX, pendingMouseY;
  private static boolean pendingThisFrame;
  // What the GUI hid, to take and give back as the panel opens and closes — remembered, not restored
  // to visible, so a GUI someone hid themselves stays hidden on close. Taken once per screen — opening
  // the placer from here must not take it again, or closing this panel from there leaves the GUI hidden.
  private boolean hudHiddenOnEntry;
  private boolean tookHud;

  // The action run when the panel closes. A Runnable so the panel does not depend on the class that
  // opens it.
  private final Runnable onClose;

  private static boolean openRequested;

  public SettingsUi(Runnable onClose) {
    this.config = AutoSprintSettings.get();
    this.list = new OptionList();
    this.entrance = new Anim(0f, 380f);
    this.onClose = onClose;
    buildRows();
  }

  /**
   * True while the settings panel is open. The HUD hides while it is, so the live toast, which draws
   * with the panel, does not also appear over it.
   */
  public static boolean isScreenOpen() {
    return screenOpen;
  }

  public void layout(int width, int height) {
    screenOpen = true;
    pending = this;
    // The HUD state is taken only on the first layout of this screen. layout also runs again on
    // resize and after the placer, and by then this panel has hidden the HUD itself, so a second
    // read would record "hidden" and closing would leave it hidden.
    if (!tookHud) {
      tookHud = true;
      hudHiddenOnEntry = Frame.hudHidden();
    }
    applyHud();
    screenWidth = width;
    screenHeight = height;
    windowX = 0;
    // Starts under the 26 px top bar.
    windowY = 26f;
    windowHeight = Math.max(0, height - windowY);

    float rowX = windowX + 5;
    float rowY = windowY + 10;
    float rowW = 250;
    // 10 px top margin and 18 px bottom margin. Clamped at 0 on very short windows.
    float rowH = Math.max(0, windowHeight - 10 - 18f);
    list.setBounds(rowX, rowY, rowW, rowH);
  }

  private void applyHud() {
    // The placer shows the HUD as it was on entry, so the toast can be placed against the real
    // screen. The panel itself always hides it.
    Frame.hudHidden(placing ? hudHiddenOnEntry : true);
  }

  /** Ask for the settings panel to be opened. Queued, not opened here; see {@link #consumeOpenRequest}. */
  public static void requestOpen() {
    openRequested = true;
  }

  /** Whether {@link #requestOpen} has been asked for since the last call. Reading clears it. */
  public static boolean consumeOpenRequest() {
    final boolean wanted = openRequested;
    openRequested = false;
    return wanted;
  }

  /**
   * Record this panel and the mouse position for {@link #renderRequested} to draw. The actual NanoVG
   * work is deferred to that call.
   */
  public void requestDraw(float mouseX, float mouseY) {
    pending = this;
    pendingMouseX = mouseX;
    pendingMouseY = mouseY;
    pendingThisFrame = true;
  }

  /**
   * Drain the pending draw request and render it inside its own NVG frame. The pending slot is
   * one-shot: a second call before another {@code requestDraw} is a no-op.
   */
  public static void renderRequested() {
    // One-shot: the flag is cleared before drawing, so a second call in the same frame draws
    // nothing.
    if (!pendingThisFrame) return;
    pendingThisFrame = false;
    final SettingsUi ui = pending;
    if (ui == null) return;
    // Nothing draws if the frame could not begin. endFrame sits in finally so a throw while
    // rendering does not leave the frame open.
    if (NVG.beginFrame()) {
      try {
        ui.render(pendingMouseX, pendingMouseY);
      } finally {
        NVG.endFrame();
      }
    }
  }

  /** Render the panel directly — callers must already be inside an NVG frame at this point. */
  public void render(float mouseX, float mouseY) {
    Theme.refresh();
    // Set every frame, so the window eases open the first time and then rests at 1.
    entrance.set(1); // forward once; the eased value opens the window from where it found it
    final float open = entrance.update();

    if (placing) {
      renderPlacing(mouseX, mouseY);
      return;
    }

    // Global alpha is scaled by the entrance and restored in finally, so later drawing in the
    // frame is not left faded.
    final float saved = NVG.globalAlpha;
    NVG.globalAlpha(saved * open);
    try {
      // The screen dims behind the panel.
      NVG.rect(0, 0, screenWidth, screenHeight, Theme.scrim());

      // Split layout: a sidebar holding the rows, divided from the rest by a faint rule.
      NVG.rect(windowX, windowY, 268f, windowHeight, Theme.surface());

      renderPreview();

      list.render(mouseX, mouseY);

      // The rule sits on the sidebar's last pixel column.
      edgeLine(windowX + 268f - 1, windowY, 1, windowHeight);
      // Drawn last so the bar sits above everything else.
      renderTopBar();
    } finally {
      NVG.globalAlpha(saved);
    }
  }

  // The toast, live inside its notification-sized frame — alpha 1 because there is nothing to fade
  // in over. The frame is hard-edged and bracketed, so it reads as an instrument, not a card.
  private void renderPreview() {
    // The stage starts after the 268 px sidebar.
    final float stageLeft = windowX + 268f + PREVIEW_GAP;
    final float stageRight = screenWidth;
    final float stageTop = 26f;
    final boolean enabled = SprintToggle.isEnabled();
    final String message = NotificationRenderer.messageFor(config, enabled);
    final float[] size = NotificationRenderer.measure(config, message);
    // At least PREVIEW_MIN_WIDTH, else the message plus padding on both sides.
    final float frameW = Math.max(PREVIEW_MIN_WIDTH, size[0] + PREVIEW_PAD * 2);
    // The frame grows to meet a long message rather than clipping it to a fixed box.
    final float frameH = PREVIEW_CAPTION_H + size[1] + PREVIEW_PAD * 2;
    // The stage needs the frame plus 16 px of slack, or the preview is skipped entirely.
    if (stageRight - stageLeft < frameW + 16) return; // the window is too narrow to spare the room

    // Rounded so the brackets and the toast land on whole pixels.
    final float frameX = Math.round((stageLeft + stageRight - frameW) * 0.5f);
    // Centred vertically between the top bar and the screen bottom.
    final float frameY = Math.round((stageTop + screenHeight - frameH) * 0.5f);

    drawCorners(frameX, frameY, frameW, frameH, BRACKET_COLOR);

    // The caption under the top bracket, the toast below it.
    final String caption = enabled ? "PREVIEW" : "PREVIEW  ·  OFF";
    final float captionW = Fonts.uiBold().width(caption, 7.2f);
    Fonts.uiBold()
      .drawCentredIn(
        caption,
        frameX + (frameW - captionW) * 0.5f,
        frameY,
        30f,
        7.2f,
        Theme.text(),
        true);
    NotificationRenderer.drawAt(
      config,
      message,
      1f,
      Math.round(frameX + (frameW - size[0]) * 0.5f), // centred on the measured width
      Math.round(frameY + PREVIEW_CAPTION_H + PREVIEW_PAD));
  }

  /** Four L-shaped corner brackets at an exact frame rect, each {@link #PREVIEW_CORNER} px long. */
  private void drawCorners(
    final float frameX,
    final float frameY,
    final float frameW,
    final float frameH,
    final int color) {
    final float arm = PREVIEW_CORNER;
    final float weight = NVG.borderWidth();
    // The upright arm starts one stroke below the top of the corner, so it runs arm - weight to
    // end at the corner's full length. With arm 9 and weight 1 it is 8 long, covering frameY+1 to
    // frameY+9. The max keeps it at least one stroke when the weight reaches the arm.
    final float run = Math.max(weight, arm - weight);
    // Right and bottom strokes are inset by their own weight so every bracket stays inside the
    // frame rect.
    final float right = frameX + frameW - weight;
    final float bottom = frameY + frameH - weight;
    // Top-left.
    NVG.hairline(frameX, frameY, arm, weight, color);
    NVG.hairline(frameX, frameY + weight, weight, run, color);
    // Top-right.
    NVG.hairline(frameX + frameW - arm, frameY, arm, weight, color);
    NVG.hairline(right, frameY + weight, weight, run, color);
    // Bottom-left.
    NVG.hairline(frameX, bottom, arm, weight, color);
    NVG.hairline(frameX, frameY + frameH - arm, weight, run, color);
    // Bottom-right.
    NVG.hairline(frameX + frameW - arm, bottom, arm, weight, color);
    NVG.hairline(right, frameY + frameH - arm, weight, run, color);
  }

  // The title bar across the top: its band, the window's name, and a hairline under it.
  private void renderTopBar() {
    NVG.rect(0, 0, screenWidth, 26f, Theme.surfaceChrome());
    Fonts.uiBold().drawCentredIn(TITLE, 17f, 0, 26f, 11f, Theme.text(), false);
    edgeLine(0, 26f - 1, screenWidth, 1);
  }

  /** A hairline in the theme's edge tone. */
  private void edgeLine(final float x, final float y, final float w, final float h) {
    NVG.hairline(x, y, w, h, Theme.edge(0.10f));
  }

  // In placement mode only the scrim, the toast where it will land, and the editing bar draw.
  private void renderPlacing(final float mouseX, final float mouseY) {
    NVG.rect(0, 0, screenWidth, screenHeight, Theme.scrim());

    final float[] size = toastSize();
    final float[] origin = toastOrigin(size);
    final float x = NVG.snapX(origin[0]); // the frame draws at this same origin, integer after scaling
    final float y = NVG.snapY(origin[1]);
    // Guides appear only while dragging.
    if (draggingToast) renderGuides(x, y, size[0], size[1]);

    // Placement always previews the enabled message.
    NotificationRenderer.drawAt(config, NotificationRenderer.messageFor(config, true), 1f, x, y);

    // What Save locks in, traced around the surface with the same rounding the real one uses,
    // ringed within a pixel of its own edge.
    NVG.glowAround(x, y, size[0], size[1], config.cornerRadius, PLACE_MARK_GLOW, Theme.accent(), PLACE_MARK_ALPHA);
    // The rim sits 1.5 px outside the toast with its radius grown by the same 1.5, so it stays
    // concentric with the corners.
    NVG.roundedRectBorder(x - 1.5f, y - 1.5f, size[0] + 3, size[1] + 3, config.cornerRadius + 1.5f,
      NVG.withAlpha(Theme.accent(), 0.85f));

    renderPlaceBar(mouseX, mouseY);
  }

  /** The editing chrome: a hint above a centred Save · Reset · Cancel tray. */
  private void renderPlaceBar(final float mouseX, final float mouseY) {
    final float[][] buttons = placeButtons();
    final float[] tray = placeTray(buttons);
    final int hintIndex = config.isPlaced() ? 1 : 0;

    final String hint = PLACE_HINTS[hintIndex].toUpperCase();
    // Tracking is given in ems, so at 6.8 px it is 0.13 × 6.8 ≈ 0.88 px per glyph.
    final float trackPx = PLACE_HINT_TRACKING * 6.8f;
    // Centre on the tracked width — every glyph advances by it, the last one included.
    final float hintScale = NVG.deviceScale();
    // Hint widths are cached per device scale. The -1 start forces the first measure.
    if (hintScale != hintWidthScale) {
      for (int i = 0; i < PLACE_HINTS.length; i++)
        hintWidths[i] = Fonts.uiBold().width(PLACE_HINTS[i].toUpperCase(), 6.8f, trackPx);
      hintWidthScale = hintScale;
    }
    Fonts.uiBold()
      .draw(
        hint,
        (screenWidth - hintWidths[hintIndex]) * 0.5f,
        tray[1] - PLACE_HINT_GAP,
        6.8f,
        Theme.textDim(),
        true,
        trackPx);

    // The tray: a soft shadow, a glass fill and an edge rim.
    NVG.dropShadowAround(
      tray[0], tray[1], tray[2], tray[3],
      7f, 9f, 0, 0,
      1.5f, 0, 0.5f);
    NVG.roundedRectOutlined(
      tray[0], tray[1], tray[2], tray[3],
      7f, NVG.withAlpha(Theme.surfaceOpaque(), 0.93f), Theme.edge(0.26f));

    for (int i = 0; i < buttons.length; i++) {
      final float[] b = buttons[i];
      // Each pill's hover animation is made on first use.
      if (placeHover[i] == null) placeHover[i] = new Anim(0f, 140f);
      placeHover[i].set(inBox(b, mouseX, mouseY) ? 1f : 0f);
      final float hover = placeHover[i].update();

      int fg;
      if (i == PLACE_SAVE) {
        // The primary action wears the accent always, and warmer when pointed at.
        NVG.roundedRectCrisp(
          b[0], b[1], b[2], b[3],
          5f,
          NVG.mix(NVG.withAlpha(Theme.accent(), 0.85f), Theme.accent(), hover));
        fg = Theme.textOnAccent();
      } else {
        // A nearly-zero hover skips the fill rather than drawing an invisible rect.
        if (hover > 0.004f)
          NVG.roundedRectCrisp(b[0], b[1], b[2], b[3], 5f, NVG.fade(Theme.surfaceHover(), hover));
        fg = NVG.mix(Theme.textDim(), Theme.text(), hover);
      }
      // Each pill is its label plus PLACE_BUTTON_PAD on both sides, so starting at the left pad
      // centres the label.
      Fonts.uiBold().drawCentredIn(PLACE_ACTIONS[i], b[0] + PLACE_BUTTON_PAD, b[1], b[3], 7.6f, fg, false);
    }
  }

  /**
   * The tray the pills sit in — one rect around them, so both edit affordances draw from one place.
   */
  private float[] placeTray(final float[][] buttons) {
    // The tray runs from the first pill's left to the last pill's right, padded on every side.
    // PLACE_ACTIONS is fixed and never empty.
    final float[] last = buttons[buttons.length - 1];
    final float trayX = buttons[0][0] - PLACE_TRAY_PAD;
    final float trayY = buttons[0][1] - PLACE_TRAY_PAD;
    return new float[] {
      trayX, trayY,
      last[0] + last[2] + PLACE_TRAY_PAD - trayX,
      PLACE_BUTTON_HEIGHT + PLACE_TRAY_PAD * 2
    };
  }

  // Per-pill widths, measured once per UI scale and re-read by both layout passes every frame.
  private final float[] placeWidths = new float[PLACE_ACTIONS.length];
  private float placeWidthScale = -1f;
  // Each hint's width at the tracked size in use, measured once per UI scale.
  private final float[] hintWidths = new float[PLACE_HINTS.length];
  private float hintWidthScale = -1f;

  /** The Save · Reset · Cancel pills, centred near the screen bottom. */
  private float[][] placeButtons() {
    final float scale = NVG.deviceScale();
    // Pill widths are measured only when the device scale changes. The -1 start forces the first
    // measure.
    if (scale != placeWidthScale) {
      for (int i = 0; i < PLACE_ACTIONS.length; i++)
        placeWidths[i] = Fonts.uiBold().width(PLACE_ACTIONS[i], 7.6f) + PLACE_BUTTON_PAD * 2;
      placeWidthScale = scale;
    }
    // Two 3 px gaps between three pills, plus each pill's measured width.
    float total = PLACE_BUTTON_GAP * (PLACE_ACTIONS.length - 1);
    for (int i = 0; i < PLACE_ACTIONS.length; i++) total += placeWidths[i];

    final float[][] buttons = new float[PLACE_ACTIONS.length][];
    float x = Math.round((screenWidth - total) * 0.5f);
    // Pill top = bottom - bar gap - pill height - tray pad. The tray then ends exactly
    // PLACE_BAR_BOTTOM above the bottom: y - 4 + (16 + 8) = screenHeight - 58.
    final float y = Math.round(screenHeight - PLACE_BAR_BOTTOM - PLACE_BUTTON_HEIGHT - PLACE_TRAY_PAD);
    for (int i = 0; i < PLACE_ACTIONS.length; i++) {
      buttons[i] = new float[] {x, y, placeWidths[i], PLACE_BUTTON_HEIGHT};
      x += placeWidths[i] + PLACE_BUTTON_GAP;
    }
    return buttons;
  }

  /**
   * Half-open: the right and bottom edges belong to the next box.
   */
  private static boolean inBox(final float[] box, final double pointX, final double pointY) {
    return pointX >= box[0]
      && pointX < box[0] + box[2]
      && pointY >= box[1]
      && pointY < box[1] + box[3];
  }

  /** Centre guide lines, drawn only when the toast's midpoint is about to snap onto one. */
  private void renderGuides(
    final float x, final float y, final float w, final float h) {
    final int line = NVG.withAlpha(Theme.accent(), 0.5f);
    final float cx = screenWidth * 0.5f;
    final float cy = screenHeight * 0.5f;
    if (Math.abs(x + w * 0.5f - cx) < PLACE_SNAP)
      NVG.hairline(cx - 0.5f, 0, 1, screenHeight, line);
    if (Math.abs(y + h * 0.5f - cy) < PLACE_SNAP)
      NVG.hairline(0, cy - 0.5f, screenWidth, 1, line);
  }

  private float[] toastSize() {
    return NotificationRenderer.measure(config, NotificationRenderer.messageFor(config, true));
  }

  private float[] toastOrigin(final float[] size) {
    // A saved placement wins over the anchor and offsets.
    if (config.isPlaced()) return new float[] {config.placedX, config.placedY};
    // The screen size is truncated to whole pixels for the anchor maths.
    return NotificationRenderer.anchorOrigin(
      config.position,
      (int) screenWidth,
      (int) screenHeight,
      size[0],
      size[1],
      config.offsetX,
      config.offsetY);
  }

  private void buildRows() {
    list.clear();

    // General — the everyday controls: the kill switch and both binds.
    list.add(new SectionRow("General", true));
    list.add(
      new ToggleRow("Enable AutoSprint", SprintToggle::isEnabled, SprintToggle::setEnabled));
    list.add(
      new KeybindRow(
        "Toggle AutoSprint",
        Keys.SLOT_TOGGLE));
    list.add(
      new KeybindRow(
        "Open settings",
        Keys.SLOT_SETTINGS));

    // Notification — the on/off decisions about showing it, separate from how it looks below.
    list.add(new SectionRow("Notification", false));
    list.add(
      new ToggleRow(
        "Show on toggle", () -> config.notificationEnabled, v -> config.notificationEnabled = v));
    list.add(
      new ToggleRow(
        "Stay while enabled", () -> config.stayWhileEnabled, v -> config.stayWhileEnabled = v));
    list.add(
      new ToggleRow(
        "Follow theme", () -> config.themedNotification, v -> config.themedNotification = v));

    // Text
    list.add(new SectionRow("Text", false));
    list.add(
      new CycleRow(
        "Font", () -> config.face.label(), () -> config.face = config.face.next(),
        () -> config.face = config.face.previous()));
    list.add(
      new SliderRow(
        "Size", 6, 40, 0.5, () -> config.textSize, v -> config.textSize = (float) v, "px", false));
    list.add(
      new ColorRow("Colour", () -> config.textColor, v -> config.textColor = v, true)
        .onlyWhen(() -> !config.themedNotification));
    list.add(new ToggleRow("Shadow", () -> config.textShadow, v -> config.textShadow = v));

    // Backdrop
    list.add(new SectionRow("Backdrop", false));
    list.add(
      new ToggleRow(
        "Show", () -> config.backdropEnabled, v -> config.backdropEnabled = v));
    // Backdrop colour applies only when the notification does not follow the theme, and opacity
    // only when it does.
    list.add(
      new ColorRow("Colour", config::backdropArgb, config::setBackdropArgb, true)
        .onlyWhen(() -> !config.themedNotification));
    list.add(
      new SliderRow(
        "Opacity",
        0,
        100,
        1,
        () -> config.backdropOpacity,
        v -> config.backdropOpacity = (int) Math.round(v),
        "%",
        true)
        .onlyWhen(() -> config.themedNotification));
    list.add(
      new SliderRow(
        "Padding X",
        0,
        32,
        1,
        () -> config.backdropPaddingX,
        v -> config.backdropPaddingX = (int) Math.round(v),
        "",
        true));
    list.add(
      new SliderRow(
        "Padding Y",
        0,
        32,
        1,
        () -> config.backdropPaddingY,
        v -> config.backdropPaddingY = (int) Math.round(v),
        "",
        true));
    list.add(
      new SliderRow(
        "Corner radius",
        0,
        24,
        0.5,
        () -> config.cornerRadius,
        v -> config.cornerRadius = (float) v,
        "",
        false));
    list.add(new ToggleRow("Border", () -> config.borderEnabled, v -> config.borderEnabled = v));
    list.add(new ToggleRow("Shadow", () -> config.shadowEnabled, v -> config.shadowEnabled = v));
    list.add(
      new SliderRow(
        "Shadow strength",
        0,
        100,
        1,
        () -> config.shadowStrength,
        v -> config.shadowStrength = (int) Math.round(v),
        "%",
        true));

    // Position
    list.add(new SectionRow("Position", false));
    list.add(new ButtonRow("Place on screen", "Drag", true, this::beginPlacing));
    list.add(
      new CycleRow(
        "Anchor",
        () -> config.position.label(),
        () -> {
          config.position = config.position.next();
          // The anchor only matters while no placed position exists, since a placed position
          // overrides it. Changing the anchor therefore drops the placement so the change is
          // visible.
          config.clearPlacement();
        },
        () -> {
          config.position = config.position.previous();
          config.clearPlacement();
        }));
    list.add(
      new SliderRow(
        "Offset X",
        -200,
        200,
        1,
        () -> config.offsetX,
        v -> {
          // Same as the anchor: an offset only shows once the placed position is cleared.
          config.offsetX = (int) Math.round(v);
          config.clearPlacement();
        },
        "",
        true));
    list.add(
      new SliderRow(
        "Offset Y",
        -200,
        200,
        1,
        () -> config.offsetY,
        v -> {
          config.offsetY = (int) Math.round(v);
          config.clearPlacement();
        },
        "",
        true));

    // Timing
    list.add(new SectionRow("Timing", false));
    list.add(
      new SliderRow(
        "Fade in", 0, 1500, 25, () -> config.fadeInMillis,
        v -> config.fadeInMillis = (int) Math.round(v), "ms", true));
    list.add(
      new SliderRow(
        "Hold", 0, 5000, 100, () -> config.holdMillis,
        v -> config.holdMillis = (int) Math.round(v), "ms", true));
    list.add(
      new SliderRow(
        "Fade out", 0, 1500, 25, () -> config.fadeOutMillis,
        v -> config.fadeOutMillis = (int) Math.round(v), "ms", true));

    // Messages
    list.add(new SectionRow("Messages", false));
    list.add(
      new TextRow(
        "Enabling",
        () -> config.enablingMessage,
        v -> config.enablingMessage = v,
        NotificationRenderer.defaultArrivingMessage(true),
        48));
    list.add(
      new TextRow(
        "Enabled",
        () -> config.enabledMessage,
        v -> config.enabledMessage = v,
        NotificationRenderer.defaultMessage(true),
        48));
    list.add(
      new TextRow(
        "Disabling",
        () -> config.disablingMessage,
        v -> config.disablingMessage = v,
        NotificationRenderer.defaultArrivingMessage(false),
        48));
    list.add(
      new TextRow(
        "Disabled",
        () -> config.disabledMessage,
        v -> config.disabledMessage = v,
        NotificationRenderer.defaultMessage(false),
        48));

    // Theme — the panel accent, picked from the palette or set outright.
    list.add(new SectionRow("Theme", false));
    list.add(
      new ThemeRow(
        "Theme",
        Theme::accentTheme,
        preset -> config.themePreset = preset.name(),
        () -> config.accentColor));
    list.add(
      new ColorRow(
        "Custom colour",
        () -> config.accentColor,
        c -> {
          config.accentColor = c;
          // Picking a colour by hand moves the preset to CUSTOM so the palette choice no longer
          // names a stock theme.
          config.themePreset = Theme.Accent.CUSTOM.name();
        },
        false));
    list.add(
      new SliderRow(
        "Panel opacity",
        25,
        100,
        1,
        () -> config.guiOpacity,
        v -> config.guiOpacity = (int) Math.round(v),
        "%",
        true));

    // A destructive action stands apart, after an empty section.
    list.add(new SectionRow("", false));
    list.add(
      ButtonRow.confirming("Reset everything", "Reset", "Sure?", this::resetAll));
  }

  // Restore every option to its default and persist it.
  private void resetAll() {
    // Everything goes back to a fresh settings object's values, then is written out.
    config.resetTo(new AutoSprintSettings());
    config.save();
    list.unfocusAll();
  }

  private void beginPlacing() {
    // Remembered so Cancel can put the toast back where it was.
    placedXOnEntry = config.placedX;
    placedYOnEntry = config.placedY;
    placing = true;
    applyHud();
    // Unfocusing here stops a caret being drawn inside a text box the placer has hidden.
    list.unfocusAll(); // do not leave a caret drawn inside a text box the placer has hidden
  }

  /**
   * Cancel restores the position held when placing began, which also undoes a Reset made inside
   * the placer. Save persists either way, so Cancel writes the restored values.
   */
  private void endPlacing(final boolean keep) {
    if (!keep) {
      config.placedX = placedXOnEntry;
      config.placedY = placedYOnEntry;
    }
    placing = false;
    applyHud();
    draggingToast = false;
    config.save();
  }

  public boolean mouseClicked(
    final double mouseX, final double mouseY, final int button) {
    if (placing) {
      // The same layout as the drawing pass, so clicks land on the pills as drawn.
      final float[][] buttons = placeButtons();
      for (int i = 0; i < buttons.length; i++) {
        if (!inBox(buttons[i], mouseX, mouseY)) continue;
        // Index 2 (Cancel) falls to default.
        switch (i) {
          case PLACE_SAVE -> endPlacing(true);
          case PLACE_RESET -> config.clearPlacement();
          default -> endPlacing(false);
        }
        return true;
      }
      // Grab the toast where it is, or centre it under a click that missed it.
      final float[] size = toastSize();
      final float[] origin = toastOrigin(size);
      final boolean onToast =
        mouseX >= origin[0]
          && mouseX < origin[0] + size[0]
          && mouseY >= origin[1]
          && mouseY < origin[1] + size[1];
      if (onToast) {
        draggingToast = true;
        grabOffsetX = (float) mouseX - origin[0];
        grabOffsetY = (float) mouseY - origin[1];
      } else {
        // A click that misses the toast centres it under the pointer and starts a drag from its
        // middle, so the same press can carry on moving it.
        placeOnScreen((float) mouseX - size[0] * 0.5f, (float) mouseY - size[1] * 0.5f, size);
        draggingToast = true;
        grabOffsetX = size[0] * 0.5f;
        grabOffsetY = size[1] * 0.5f;
      }
      return true;
    }
    return list.mouseClicked(mouseX, mouseY, button);
  }

  public boolean mouseReleased(
    final double mouseX, final double mouseY, final int button) {
    if (placing) {
      draggingToast = false;
      return true;
    }
    return list.mouseReleased(mouseX, mouseY, button);
  }

  public boolean mouseDragged(
    final double mouseX,
    final double mouseY,
    final int button) {
    if (!placing) return list.mouseDragged(mouseX, mouseY, button);
    // A drag that did not start on a press in placement mode is not handled.
    if (!draggingToast) return false;
    final float[] size = toastSize();
    float x = (float) mouseX - grabOffsetX;
    float y = (float) mouseY - grabOffsetY;
    // Magnets at the screen's centre lines, so "centred" is found by feel and not to the pixel.
    final float centreX = (screenWidth - size[0]) * 0.5f;
    final float centreY = (screenHeight - size[1]) * 0.5f;
    // Snapping the top-left to the centred top-left is the same as snapping the toast's midpoint
    // to the centre line. renderGuides tests that midpoint, so guides show exactly when a snap
    // applies.
    if (Math.abs(x - centreX) < PLACE_SNAP) x = centreX;
    if (Math.abs(y - centreY) < PLACE_SNAP) y = centreY;
    placeOnScreen(x, y, size);
    return true;
  }

  /** Places the toast's top-left corner at ({@code x}, {@code y}), clamped so the whole toast stays on screen. */
  private void placeOnScreen(final float x, final float y, final float[] size) {
    // Clamped to [0, screen - size]. A toast larger than the screen gives a negative upper bound,
    // and the max pins it to 0 (top or left edge).
    config.placedX = Math.round(Math.max(0, Math.min(screenWidth - size[0], x)));
    config.placedY = Math.round(Math.max(0, Math.min(screenHeight - size[1], y)));
  }

  public boolean mouseScrolled(
    final double mouseX, final double mouseY, final double amount) {
    // Scrolling is ignored while placing.
    return !placing && list.mouseScrolled(mouseX, mouseY, amount);
  }

  public boolean keyPressed(final int keyCode, final int scanCode, final int modifiers) {
    if (placing) {
      switch (keyCode) {
        // These keys mirror the pills: Enter saves, R resets, Escape cancels.
        case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> endPlacing(true);
        case GLFW.GLFW_KEY_R -> config.clearPlacement();
        case GLFW.GLFW_KEY_ESCAPE -> endPlacing(false);
        default -> {
          // Other keys pass through unhandled while placing.
          return false;
        }
      }
      return true;
    }
    // The list sees keys first, so Escape inside a text box or keybind capture is consumed there
    // and does not close the panel.
    if (list.keyPressed(keyCode, scanCode, modifiers)) return true;
    if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
      close();
      return true;
    }
    return false;
  }

  public boolean charTyped(final int codepoint) {
    return !placing && list.charTyped(codepoint);
  }

  public boolean isCapturingKeys() {
    // The placer holds the keyboard for its own Enter, R and Escape keys.
    return placing || list.isCapturingKeys();
  }

  public void close() {
    // Options act live, so closing only persists them.
    config.save();
    // Hand closing back to whatever opened the panel.
    onClose.run();
  }

  public void removed() {
    screenOpen = false;
    if (tookHud) {
      tookHud = false;
      // The HUD goes back to what it was, not forced visible.
      Frame.hudHidden(hudHiddenOnEntry);
    }
    // Only this instance's own request is dropped. If a newer panel already owns the slot, its
    // draw survives.
    if (pending == this) {
      pending = null;
      pendingThisFrame = false;
    }
    list.unfocusAll(); // leave no caret or selection painting into the world
    // Saved again on removal, so a panel removed without close still persists.
    config.save();
    // Bring a held toast in line with the saved settings.
    NotificationRenderer.syncHeld();
  }
}
