package alvelin.texture;

/**
 * Packed image bounds as atlas fractions, plus z, the centre of the image's layer.
 */
public class TextureRef3D {
	
	public String ref;
	public TextureAtlas3D texmap;
	
	public float sx;
	public float sy;
	public float ex;
	public float ey;
	public float z;

}
