package net.belrivex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * What the rewritten game calls: XRayClassAdapter names these fields and methods.
 */
public final class XRayHooks {
	public static final String OPTIONS_KEY = "XRay Options";
	public static final String FLY_KEY = "Fly";
	/** The settings file, in the game directory. */
	private static final File CONFIG_FILE = new File("xray.json");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/** The XRay view is on. */
	public static boolean renderXRay;
	/** The profile the XRay view shows. */
	public static Profile profile;
	public static boolean fly;
	public static boolean flying;
	public static boolean flying_;
	public static boolean ground_;
	public static boolean nofall;
	public static float flySpeed = 1;
	/** Set when what is drawn changes; the game rebuilds the world once and clears it. */
	public static boolean worldDirty;

	private XRayHooks() {}

	/** Called while the game loads its options. */
	public static void load(Object options) throws IOException {
		Config config = Config.defaultConfig();
		if (CONFIG_FILE.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
				// A file replaces the defaults whole. Without one the defaults stay.
				config = GSON.fromJson(reader, Config.class);
			}
		}
		XRayMod.config = config;
		// The edition needs the options before the first binding is added, since addKeyBinding
		// casts them.
		XRayMod.edition.options = options;
		// Only set here, so keyBindings is null until the game loads its options.
		XRayMod.keyBindings = XRayMod.edition;
		// One binding per profile, named after it. Zoom gets one only while enabled, so with zoom
		// off its key is unknown to the game.
		for (String name : config.getAllProfileNames()) {
			XRayMod.keyBindings.addKeyBinding(name);
		}
		if (config.isZoomEnabled()) XRayMod.keyBindings.addKeyBinding("Zoom");
		XRayMod.keyBindings.addKeyBinding(OPTIONS_KEY);
		XRayMod.keyBindings.addKeyBinding(FLY_KEY);
		// Names from the saved file fill the window's list before any block is drawn.
		config.getLocalization().forEach(XRaySwing::addEntry);
	}

	/** Called while the game saves its options, and when it stops. */
	public static void save() throws IOException {
		// Rewrites the whole file each time.
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(CONFIG_FILE), StandardCharsets.UTF_8)) {
			GSON.toJson(XRayMod.config, writer);
		}
	}

	/** Called once a game tick, after the world's. */
	public static void tick() {
		Config config = XRayMod.config;
		for (String name : config.getAllProfileNames()) {
			// wasPressed comes first in the &&, so a press is used up even while XRay is disabled.
			if (XRayMod.keyBindings.wasPressed(name) && config.isXrayEnabled()) {
				// the shown profile's key turns the view off, any other shows that profile
				Profile pressed = config.getProfile(name);
				// Off becomes on. On with the same profile becomes off. On with another profile
				// stays on with that profile.
				renderXRay = !renderXRay || profile != pressed;
				profile = pressed;
				// The cache held the old profile's answers.
				XRayMod.blockCache.clear();
				worldDirty = true;
			}
		}
		// Disabling XRay in the window while the view is on turns it off and redraws.
		if (renderXRay && !config.isXrayEnabled()) {
			renderXRay = false;
			worldDirty = true;
		}
		// a tick in the options window empties the cache
		if (renderXRay && XRayMod.blockCache.isEmpty()) worldDirty = true;
		if (XRayMod.keyBindings.wasPressed(OPTIONS_KEY)) XRaySwing.show();
		if (XRayMod.keyBindings.wasPressed(FLY_KEY)) {
			fly = !fly;
			// No-fall damage follows fly both ways. Flying starts at once only with the
			// alternative fly.
			nofall = fly;
			flying = fly && config.isUseAlternativeFly();
		}
	}

	/** Called after the game draws its HUD: the coordinates text, top left. */
	public static void ui() {
		if (!XRayMod.config.isCoordsEnabled()) return;
		XRayMod edition = XRayMod.edition;
		String[][] lines = XRayMod.config.getCoordinateSegments();
		for (int row = 0; row < lines.length; row++) {
			StringBuilder text = new StringBuilder();
			for (String token : lines[row]) {
				switch (token) {
					case "{fps}" -> text.append(edition.getFps());
					// Locale.ROOT keeps a dot for the decimal whatever the locale, one digit:
					// 69.0.
					case "{x}" -> text.append(String.format(Locale.ROOT, "%.1f", edition.getX()));
					case "{y}" -> text.append(String.format(Locale.ROOT, "%.1f", edition.getY()));
					case "{z}" -> text.append(String.format(Locale.ROOT, "%.1f", edition.getZ()));
					case "{fly}" -> text.append(fly ? "Fly" : "");
					// Any other token is drawn as written.
					default -> text.append(token);
				}
			}
			// Rows are 10 apart from 2, 2: the second row is at y 12.
			edition.drawText(text.toString(), 2, 2 + row * 10);
		}
	}

	/** Whether a block hides what lies behind it in the chunk being built. */
	public static boolean renderXRay(boolean value) {
		// Always false while the view is on.
		return !renderXRay && value;
	}

	/** Whether a block hides its neighbours' faces. */
	public static boolean renderAllSides(boolean value) {
		return !renderXRay && value;
	}

	public static int changeGetBlockLightLevel(int light) {
		// 15 is the top light level.
		return renderXRay ? 15 : light;
	}

	/** Packed light: block light in bits 4 to 7, sky light in bits 20 to 23. */
	public static int renderFullBright(int light) {
		// 15 << 20 | 15 << 4 = 15728640 + 240 = 15728880, both lights at full.
		return renderXRay ? 15 << 20 | 15 << 4 : light;
	}

	public static float renderNoShadow(float shade) {
		// A shade of 1 leaves faces undarkened.
		return renderXRay ? 1 : shade;
	}
}
