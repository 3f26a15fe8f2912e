package alvelin.texture;

/**
 * Packing result: the image's name and its start and end coordinates as fractions of the atlas.
 */
public class TextureRef2D {
	
	public String ref;
	public TextureAtlas2D texmap;
	
	public float sx;
	public float sy;
	public float ex;
	public float ey;

}
