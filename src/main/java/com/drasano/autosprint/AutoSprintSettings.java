package com.drasano.autosprint;

import com.drasano.autosprint.nvg.Fonts;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept as JSON in {@code autosprint.json} in the game's
 * config folder. A new instance holds the defaults; {@link #get()} is the one
 * shared instance, read from the file on first use.
 *
 * <p>Enums are saved by name; an unknown name, a missing file or a broken one
 * gives the defaults.
 */
public final class AutoSprintSettings {
    /** Value of {@link #placedX}/{@link #placedY} while the toast is not placed by hand. */
    private static final int NOT_PLACED = Integer.MIN_VALUE;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static AutoSprintSettings instance;

    /** Whether auto-sprint is on (see {@link SprintToggle}); not an option, so {@link #resetTo} keeps it. */
    public boolean autoSprintEnabled = false;

    public boolean notificationEnabled = true;
    public boolean stayWhileEnabled = false;
    public boolean themedNotification = false;

    public Face face = Face.UI;
    public float textSize = 10f;
    /** ARGB. */
    public int textColor = 0xFFFFFFFF;
    public boolean textShadow = false;

    public boolean backdropEnabled = true;
    /** RGB; its alpha is {@link #backdropOpacity}. */
    public int backdropColor = 0x000000;
    /** Percent. */
    public int backdropOpacity = 60;
    public int backdropPaddingX = 8;
    public int backdropPaddingY = 5;
    public float cornerRadius = 6f;
    public boolean borderEnabled = false;
    /** ARGB. */
    public int borderColor = 0x66FFFFFF;
    public boolean shadowEnabled = true;
    /** Percent. */
    public int shadowStrength = 50;

    public Position position = Position.TOP_CENTER;
    public int offsetX = 0;
    public int offsetY = 0;
    /** The dragged placement's top-left corner, or {@link #NOT_PLACED} in both. */
    public int placedX = NOT_PLACED;
    public int placedY = NOT_PLACED;

    public int fadeInMillis = 250;
    public int holdMillis = 1500;
    public int fadeOutMillis = 400;

    /** Custom messages; empty means the default one. */
    public String enablingMessage = "";
    public String enabledMessage = "";
    public String disablingMessage = "";
    public String disabledMessage = "";

    /** The name of a {@code Theme.Accent}. */
    public String themePreset = "OCEAN";
    /** RGB, the custom accent. */
    public int accentColor = 0x4F8CFF;
    /** Percent, the panel's opacity. */
    public int guiOpacity = 90;

    /** The shared settings, loaded from the config file on first use. */
    public static AutoSprintSettings get() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("autosprint.json");
    }

    private static AutoSprintSettings load() {
        AutoSprintSettings defaults = new AutoSprintSettings();
        AutoSprintSettings loaded = null;
        try (Reader in = Files.newBufferedReader(file(), StandardCharsets.UTF_8)) {
            loaded = GSON.fromJson(in, AutoSprintSettings.class);
        } catch (NoSuchFileException e) {
            // first start: the defaults
        } catch (Exception e) {
            System.err.println("[autosprint] unreadable settings file, using the defaults: " + e);
        }
        if (loaded == null) {
            return defaults;
        }
        // Unknown enum names and explicit nulls read as null.
        loaded.face = Objects.requireNonNullElse(loaded.face, defaults.face);
        loaded.position = Objects.requireNonNullElse(loaded.position, defaults.position);
        loaded.enablingMessage = Objects.requireNonNullElse(loaded.enablingMessage, "");
        loaded.enabledMessage = Objects.requireNonNullElse(loaded.enabledMessage, "");
        loaded.disablingMessage = Objects.requireNonNullElse(loaded.disablingMessage, "");
        loaded.disabledMessage = Objects.requireNonNullElse(loaded.disabledMessage, "");
        loaded.themePreset = Objects.requireNonNullElse(loaded.themePreset, defaults.themePreset);
        return loaded;
    }

    /** Writes every option, and the toggle state, to the config file. */
    public void save() {
        try {
            Path file = file();
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (Exception e) {
            System.err.println("[autosprint] could not save the settings: " + e);
        }
    }

    /** Copies every option of {@code other} into this instance; whether auto-sprint is on stays as it is. */
    public void resetTo(AutoSprintSettings other) {
        notificationEnabled = other.notificationEnabled;
        stayWhileEnabled = other.stayWhileEnabled;
        themedNotification = other.themedNotification;
        face = other.face;
        textSize = other.textSize;
        textColor = other.textColor;
        textShadow = other.textShadow;
        backdropEnabled = other.backdropEnabled;
        backdropColor = other.backdropColor;
        backdropOpacity = other.backdropOpacity;
        backdropPaddingX = other.backdropPaddingX;
        backdropPaddingY = other.backdropPaddingY;
        cornerRadius = other.cornerRadius;
        borderEnabled = other.borderEnabled;
        borderColor = other.borderColor;
        shadowEnabled = other.shadowEnabled;
        shadowStrength = other.shadowStrength;
        position = other.position;
        offsetX = other.offsetX;
        offsetY = other.offsetY;
        placedX = other.placedX;
        placedY = other.placedY;
        fadeInMillis = other.fadeInMillis;
        holdMillis = other.holdMillis;
        fadeOutMillis = other.fadeOutMillis;
        enablingMessage = other.enablingMessage;
        enabledMessage = other.enabledMessage;
        disablingMessage = other.disablingMessage;
        disabledMessage = other.disabledMessage;
        themePreset = other.themePreset;
        accentColor = other.accentColor;
        guiOpacity = other.guiOpacity;
    }

    /** The backdrop colour as ARGB, with {@link #backdropOpacity} as its alpha. */
    public int backdropArgb() {
        return Math.round(backdropOpacity * 2.55f) << 24 | (backdropColor & 0xFFFFFF);
    }

    /** Sets the backdrop colour and {@link #backdropOpacity} from an ARGB colour. */
    public void setBackdropArgb(int argb) {
        backdropColor = argb & 0xFFFFFF;
        backdropOpacity = Math.round((argb >>> 24) / 2.55f);
    }

    /** Whether the toast has a dragged placement instead of its anchor. */
    public boolean isPlaced() {
        return placedX != NOT_PLACED && placedY != NOT_PLACED;
    }

    /** Drops the dragged placement, so the anchor and offsets apply again. */
    public void clearPlacement() {
        placedX = NOT_PLACED;
        placedY = NOT_PLACED;
    }

    /** The nine anchors of the toast, row by row from the top left. */
    public enum Position {
        TOP_LEFT("Top left"), TOP_CENTER("Top centre"), TOP_RIGHT("Top right"),
        CENTER_LEFT("Centre left"), CENTER("Centre"), CENTER_RIGHT("Centre right"),
        BOTTOM_LEFT("Bottom left"), BOTTOM_CENTER("Bottom centre"), BOTTOM_RIGHT("Bottom right");

        private final String label;

        Position(String label) {
            this.label = label;
        }

        public String label() {
            return label;
        }

        /** 0 at the left, 0.5 in the centre, 1 at the right. */
        public float xFraction() {
            return ordinal() % 3 * 0.5f;
        }

        /** 0 at the top, 0.5 in the centre, 1 at the bottom. */
        public float yFraction() {
            return ordinal() / 3 * 0.5f;
        }

        public Position next() {
            return values()[(ordinal() + 1) % values().length];
        }

        public Position previous() {
            return values()[(ordinal() + values().length - 1) % values().length];
        }
    }

    /** The toast's font faces, one per {@link Fonts} name. */
    public enum Face {
        UI("Inter", Fonts.UI),
        UI_BOLD("Inter SemiBold", Fonts.UI_BOLD),
        MONO("JetBrains Mono", Fonts.MONO),
        SYSTEM_SANS("System sans", Fonts.SYSTEM_SANS),
        SYSTEM_SANS_BOLD("System sans bold", Fonts.SYSTEM_SANS_BOLD),
        SYSTEM_SERIF("System serif", Fonts.SYSTEM_SERIF),
        SYSTEM_SERIF_BOLD("System serif bold", Fonts.SYSTEM_SERIF_BOLD),
        SYSTEM_MONO("System mono", Fonts.SYSTEM_MONO),
        SYSTEM_CONDENSED("System condensed", Fonts.SYSTEM_CONDENSED),
        SYSTEM_DISPLAY("System display", Fonts.SYSTEM_DISPLAY),
        SYSTEM_CASUAL("System casual", Fonts.SYSTEM_CASUAL),
        SYSTEM_ROUND("System rounded", Fonts.SYSTEM_ROUND);

        private final String label;
        private final String font;

        Face(String label, String font) {
            this.label = label;
            this.font = font;
        }

        public String label() {
            return label;
        }

        /** The {@link Fonts} name. */
        public String font() {
            return font;
        }

        /** The next usable face, wrapping round. */
        public Face next() {
            return step(1);
        }

        /** The previous usable face, wrapping round. */
        public Face previous() {
            return step(values().length - 1);
        }

        private Face step(int by) {
            Face[] faces = values();
            Face face = this;
            for (int i = 0; i < faces.length; i++) {
                face = faces[(face.ordinal() + by) % faces.length];
                if (Fonts.isAvailable(face.font)) {
                    return face;
                }
            }
            return this;
        }
    }
}
