/*
 * Placement record used while packing: offset x and y, layer z, size w and h, and the source image
 * r.
 */
package alvelin.texture;

class TextureRect {
	int x;
	int y;
	int w;
	int h;
	int z;
	TextureRaw r;
}
