// Stand-in for the game's options, kept in options.txt in the game directory.
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.util.Properties;

public class Options {
	public KeyMapping[] keyMappings = { new KeyMapping("key.jump") };
	public String graphicsMode = "fancy";
	public int renderDistance = 12;
	private final File file = new File("options.txt");

	void load() throws IOException {
		Properties properties = new Properties();
		if (file.exists()) {
			try (Reader reader = new FileReader(file)) {
				properties.load(reader);
			}
		}
		String mode = properties.getProperty("graphicsMode");
		if (mode != null) graphicsMode = mode;
	}

	/**
	 * Writes only two keys, where the game's save writes every option.
	 */
	void save() throws IOException {
		try (PrintWriter writer = new PrintWriter(file)) {
			writer.print("version:");
			writer.println(v.VERSION);
			writer.println("graphicsMode:" + graphicsMode);
		}
	}
}
