/*
 * Runs against one real OpenGL context, which Example.openWindow opens once before any test and
 * which is destroyed after all of them, so every GL call here needs that order. The atlas tests
 * pack the example listing, read the uploaded texture back with glGetTexImage and compare it pixel
 * by pixel with the source PNGs. checkPlaced does that comparison for one ref and returns its
 * pixel rectangle and layer, which assertNoOverlap then checks across all refs. The last two tests
 * start Example as a child process and check its exit code and output.
 */
package alvelin;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;
import static org.lwjgl.opengl.GL33.*;

import alvelin.graphics.GraphicsShader;
import alvelin.texture.TextureAtlas2D;
import alvelin.texture.TextureAtlas3D;
import alvelin.texture.TextureRaw;
import alvelin.texture.TextureRef2D;
import alvelin.texture.TextureRef3D;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.BufferUtils;

import example.Example;

/** Runs under Xvfb: a hidden window with a real OpenGL 3.3 core context, as Example opens it. */
public class GraphicsTest {

    /**
     * Lists three PNG paths relative to /example; the atlas keys them with a leading slash and no
     * /example prefix, as NAMES shows.
     */
    private static final String LISTING = "/example/atlas.txt";
    private static final String[] NAMES = {"/textures/square.png", "/textures/tall.png", "/textures/wide.png"};
    private static long window;

    @BeforeAll
    public static void openWindow() {
        window = Example.openWindow();
    }

    @AfterAll
    public static void closeWindow() {
        glfwDestroyWindow(window);
        glfwTerminate();
    }

    @Test
    public void loadsClassPathResources() {
        // Gives the raw bytes, decoded here as UTF-8, trailing newline included.
        assertEquals("textures/square.png\ntextures/tall.png\ntextures/wide.png\n",
                new String(ResourceLoader.loadResource(LISTING), StandardCharsets.UTF_8));
        // A missing resource gives an empty array, not null and not an exception.
        assertEquals(0, ResourceLoader.loadResource("/example/missing.txt").length);
    }

    @Test
    public void loadsPngBottomRowFirst() {
        // tall.png is 8x16: red grows along x, green down the file's rows.
        TextureRaw raw = TextureRaw.loadFromFile("/example/textures/tall.png");
        assertEquals(8, raw.width);
        assertEquals(16, raw.height);
        assertEquals(8 * 16 * 4, raw.bytes.length);
        // Pixel 0 of the data has red 0 and green 255: the left end of the file's last row, so the
        // data starts at the image's bottom.
        assertArrayEquals(new byte[] {0, (byte) 255, (byte) 128, (byte) 255}, Arrays.copyOfRange(raw.bytes, 0, 4));
        // Row 15 starts at 15 * 8 * 4 = 480 bytes; pixel 7 there has red 255 and green 0, the
        // right end of the file's top row.
        int last_row = 15 * 8 * 4;
        assertArrayEquals(new byte[] {(byte) 255, 0, (byte) 128, (byte) 255},
                Arrays.copyOfRange(raw.bytes, last_row + 7 * 4, last_row + 8 * 4));
        // Unlike loadResource, a missing PNG gives null.
        assertNull(TextureRaw.loadFromFile("/example/textures/missing.png"));
    }

    /** The ref's corners lie in 0..1, span the texture, and the atlas holds its pixels there. */
    private static int[] checkPlaced(String name, float sx, float sy, float ex, float ey, int size, ByteBuffer pixels, int layer) {
        // Atlas names drop the /example folder, so it is put back to load the source image.
        TextureRaw raw = TextureRaw.loadFromFile("/example" + name);
        assertTrue(sx >= 0 && sy >= 0 && ex <= 1 && ey <= 1, name);
        // The span in 0..1 equals the texture's share of the atlas: tall.png, 8 wide in a 32
        // atlas, gives ex - sx = 0.25.
        assertEquals((float) raw.width / size, ex - sx, 1e-6, name);
        assertEquals((float) raw.height / size, ey - sy, 1e-6, name);
        // Turns the float corner back into a pixel; rounding absorbs float error in sx * size.
        int px = Math.round(sx * size), py = Math.round(sy * size);
        for (int y = 0; y < raw.height; y++) {
            for (int x = 0; x < raw.width; x++) {
                for (int c = 0; c < 4; c++) {
                    // The read-back buffer holds layers of size * size pixels, rows of size
                    // pixels, 4 bytes each; for layer 1, row 0, x 16 in a 32 atlas, red is at ((32
                    // + 0) * 32 + 16) * 4 = 4160.
                    int at = (((layer * size) + py + y) * size + px + x) * 4 + c;
                    assertEquals(raw.bytes[(y * raw.width + x) * 4 + c], pixels.get(at), name);
                }
            }
        }
        // Half-open rectangle [px, px + w) by [py, py + h), plus the layer, for assertNoOverlap.
        return new int[] {px, py, px + raw.width, py + raw.height, layer};
    }

    private static void assertNoOverlap(List<int[]> rects) {
        for (int[] a : rects) {
            for (int[] b : rects) {
                // The reference check skips comparing a rectangle with itself; rectangles on
                // different layers can share pixels.
                if (a != b && a[4] == b[4]) {
                    // Half-open bounds mean two rectangles that only touch along an edge do not
                    // count as overlapping.
                    assertFalse(a[0] < b[2] && b[0] < a[2] && a[1] < b[3] && b[1] < a[3]);
                }
            }
        }
    }

    @Test
    public void atlas2dPacksAndUploads() {
        TextureAtlas2D atlas = TextureAtlas2D.loadAll(LISTING);
        atlas.generate();
        // These three textures fit a 32-pixel square.
        assertEquals(32, atlas.width);
        // Unbinding first means the texture read below is current only because bind() made it so,
        // not because generate left it bound.
        glBindTexture(GL_TEXTURE_2D, 0);
        atlas.bind();
        // One RGBA byte quad per pixel, matching the GL_RGBA and GL_UNSIGNED_BYTE read.
        ByteBuffer pixels = BufferUtils.createByteBuffer(atlas.width * atlas.height * 4);
        glGetTexImage(GL_TEXTURE_2D, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);

        List<int[]> rects = new ArrayList<>();
        for (String name : NAMES) {
            TextureRef2D ref = atlas.get(name);
            assertEquals(name, ref.ref);
            rects.add(checkPlaced(name, ref.sx, ref.sy, ref.ex, ref.ey, atlas.width, pixels, 0));
        }
        assertNoOverlap(rects);
        // An unlisted name gives the EMPTY entry, not null; it spans 2 of the 32 pixels.
        TextureRef2D empty = atlas.get("/not-listed.png");
        assertEquals("EMPTY", empty.ref);
        assertEquals(2f / 32, empty.ex - empty.sx, 1e-6);
        // Checks that none of the GL calls above raised an error.
        assertEquals(GL_NO_ERROR, glGetError());

        // clear drops what was added before and brings EMPTY back for the next generate.
        atlas.clear();
        TextureRaw tall = TextureRaw.loadFromFile("/example/textures/tall.png");
        // The key that get looks up comes from raw.ref, set here by hand.
        tall.ref = "tall";
        atlas.add(tall);
        atlas.generate();
        // Only tall.png (8x16) and EMPTY remain, and the square shrinks to 16.
        assertEquals(16, atlas.width);
        // ex = 8 / 16 = 0.5, so tall.png starts at the left edge.
        assertEquals(0.5f, atlas.get("tall").ex, 1e-6);
        // Names packed before clear now fall back to EMPTY.
        assertEquals("EMPTY", atlas.get(NAMES[0]).ref);
    }

    @Test
    public void atlas3dPacksLayers() {
        TextureAtlas3D atlas = TextureAtlas3D.loadAll(LISTING);
        atlas.generate();
        assertEquals(32, atlas.size);
        // The same three textures take 2 layers of 32 x 32.
        assertEquals(2, atlas.depth);
        glBindTexture(GL_TEXTURE_3D, 0);
        atlas.bind();
        assertEquals(GL_NO_ERROR, glGetError());
        ByteBuffer pixels = BufferUtils.createByteBuffer(atlas.size * atlas.size * atlas.depth * 4);
        glGetTexImage(GL_TEXTURE_3D, 0, GL_RGBA, GL_UNSIGNED_BYTE, pixels);

        List<int[]> rects = new ArrayList<>();
        for (String name : NAMES) {
            TextureRef3D ref = atlas.get(name);
            // z holds the centre of a layer, (layer + 0.5) / depth, so truncating z * depth gives
            // the layer back: z 0.75 with depth 2 gives 1.5, layer 1.
            int layer = (int) (ref.z * atlas.depth);
            assertEquals((layer + 0.5f) / atlas.depth, ref.z, 1e-6, name);
            rects.add(checkPlaced(name, ref.sx, ref.sy, ref.ex, ref.ey, atlas.size, pixels, layer));
        }
        assertNoOverlap(rects);
        // square.png lands on layer 1: (1 + 0.5) / 2 = 0.75.
        assertEquals(0.75f, atlas.get("/textures/square.png").z, 1e-6);
        assertEquals("EMPTY", atlas.get("/not-listed.png").ref);
    }

    @Test
    public void shaderCompilesAndLinks() {
        GraphicsShader shader = new GraphicsShader("/example/plain");
        assertTrue(shader.program > 0);
        // A program id alone does not prove linking worked, so the link status is checked too.
        assertEquals(GL_TRUE, glGetProgrami(shader.program, GL_LINK_STATUS));
        shader.use();
        assertEquals(shader.program, glGetInteger(GL_CURRENT_PROGRAM));
    }

    /** Runs Example with dir added to the class path and returns its output once it has exited. */
    private static String runExample(Path dir, String... args) throws Exception {
        // Starts the same Java runtime that runs the tests.
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        // Appending dir lets the files this test writes be found as class path resources.
        List<String> command = new ArrayList<>(List.of(java, "-cp", System.getProperty("java.class.path") + ":" + dir, "example.Example"));
        command.addAll(List.of(args));
        // Merges stderr into the output, so shader error text is captured too.
        Process example = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor, so a child that fills the pipe cannot block both
        // processes.
        String output = new String(example.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The exit code goes on the first line, which the tests check with startsWith.
        return example.waitFor() + "\n" + output;
    }

    @Test
    public void listingNamedWithoutFolderLoadsBesideIt(@TempDir Path dir) throws Exception {
        // A name with no '/' resolves beside ResourceLoader, in the alvelin package.
        Files.createDirectories(dir.resolve("alvelin/textures"));
        // A listing name without a leading slash is found under alvelin/, and the texture is
        // copied beside it under the listed relative path.
        Files.writeString(dir.resolve("alvelin/atlas.txt"), "textures/square.png\n");
        Files.write(dir.resolve("alvelin/textures/square.png"), ResourceLoader.loadResource("/example/textures/square.png"));
        // The shader still comes from the test class path.
        String output = runExample(dir, "atlas.txt", "/example/plain");
        // Exit code 0 means the listing, the texture and the shader all loaded.
        assertTrue(output.startsWith("0\n"), output);
        assertTrue(output.contains("2D /textures/square.png -> /textures/square.png:"), output);
        assertTrue(output.contains("3D /textures/square.png -> /textures/square.png:"), output);
    }

    @Test
    public void brokenShaderEndsTheProcess(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("bad.vsh"), ResourceLoader.loadResource("/example/plain.vsh"));
        // Assigns a vec3 to the vec4 output, which GLSL rejects, so the fragment stage does not
        // compile.
        Files.writeString(dir.resolve("bad.fsh"), "#version 330 core\nout vec4 colour;\nvoid main() { colour = vec3(1.0); }\n");
        // The shader name /bad picks up bad.vsh and bad.fsh from the root of dir.
        String output = runExample(dir, LISTING, "/bad");
        // A shader that fails ends the process with exit code 1.
        assertTrue(output.startsWith("1\n"), output);
        // The error text names the stage and the shader name.
        assertTrue(output.contains("ERROR:SHADER:FRAGMENT:/bad:"), output);
    }
}
