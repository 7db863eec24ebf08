// Stand-in for the game's renderer (ena): the field of view.
public class ena {
	private double fovModifier = 1.0;

	public double a(duz camera, float partialTicks, boolean useFovSetting) {
		double fov = 70.0;
		fov *= fovModifier;
		return fov;
	}
}
