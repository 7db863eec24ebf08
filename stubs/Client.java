// Stand-in for the game's client. Each line of standard input names a key binding to press (an
// empty line none) and runs one tick and one frame, printing what the frame draws. At the end of
// the input it saves the options and stops the server.
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Client implements Runnable {
	private static Client instance;
	final Options options = new Options();
	final ad profiler = new ad();
	final bvt level = new bvt();
	/** the world renderer */
	final WorldRenderer f = new WorldRenderer(this);
	final ena gameRenderer = new ena();
	final dwl gui = new dwl();
	final Player player = new Player();
	private final duz camera = new duz();
	private final dqk poseStack = new dqk();
	int fps;
	private int frames;
	private long second = System.currentTimeMillis();

	public Client() throws IOException {
		instance = this;
		options.load();
	}

	public static Client getInstance() {
		return instance;
	}

	@Override
	public void run() {
		try (BufferedReader input = new BufferedReader(new InputStreamReader(System.in))) {
			f.f();
			for (String line; (line = input.readLine()) != null; ) {
				KeyMapping pressed = line.isEmpty() ? null : getKeyMapping(line);
				if (pressed != null) {
					pressed.clicks++;
					pressed.down = true;
				}
				tick();
				render();
				if (pressed != null) pressed.down = false;
			}
			options.save();
		} catch (Throwable t) {
			System.out.println(new CrashReport("Unexpected error", t).getFriendlyReport());
			return;
		}
		stop();
	}

	private KeyMapping getKeyMapping(String name) {
		for (KeyMapping key : options.keyMappings) {
			if (key.getName().equals(name)) return key;
		}
		throw new IllegalArgumentException("Unknown key binding: " + name);
	}

	private void tick() {
		profiler.c();
		profiler.a("tick");
		if (level != null) tickLevel();
		profiler.c();
	}

	void tickLevel() {
		player.tick(options.keyMappings[0].consumeClick());
	}

	private void render() {
		frames++;
		if (System.currentTimeMillis() - second >= 1000) {
			fps = frames;
			frames = 0;
			second = System.currentTimeMillis();
		}
		System.out.println("fov " + gameRenderer.a(camera, 1.0F, true));
		f.renderLevel(camera);
		profiler.a("gui");
		gui.a(poseStack, 1.0F);
	}

	private void stop() {
		System.out.println("Stopping!");
	}
}
