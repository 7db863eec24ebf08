// Stand-in for the game's block: its name key and display name.
public class Block {
	private final String descriptionId;
	private final String name;
	final boolean solid;

	public Block(String descriptionId, String name, boolean solid) {
		this.descriptionId = descriptionId;
		this.name = name;
		this.solid = solid;
	}

	public String getDescriptionId() {
		return descriptionId;
	}

	public String getName() {
		return name;
	}
}
