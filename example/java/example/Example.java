package example;

import alvelin.ResourceLoader;
import alvelin.graphics.GraphicsShader;
import alvelin.texture.TextureAtlas2D;
import alvelin.texture.TextureAtlas3D;
import alvelin.texture.TextureRef2D;
import alvelin.texture.TextureRef3D;

import org.lwjgl.opengl.GL;

import static org.lwjgl.glfw.GLFW.*;

/**
 * Does the host's part for alvelin: opens a hidden window with an OpenGL 3.3 core context, then
 * builds both texture atlases from a listing and compiles a shader.
 * Usage: Example [LISTING SHADER], both resource names on the class path.
 */
public class Example {

    public static void main(String[] args) {
        String listing = args.length > 0 ? args[0] : "/example/atlas.txt";
        String shader_name = args.length > 1 ? args[1] : "/example/plain";
        long window = openWindow();

        String[] names = new String(ResourceLoader.loadResource(listing)).split("\n");

        TextureAtlas2D atlas2d = TextureAtlas2D.loadAll(listing);
        atlas2d.generate();
        atlas2d.bind();
        TextureAtlas3D atlas3d = TextureAtlas3D.loadAll(listing);
        atlas3d.generate();
        atlas3d.bind();
        for (String name : names) {
            if (!name.endsWith(".png")) continue;
            // loadAll drops leading "./" from the listed path for the ref.
            name = name.replaceFirst("^(\\./)+", "");
            print("/" + name, atlas2d.get("/" + name), atlas3d.get("/" + name));
        }
        print("/not-listed.png", atlas2d.get("/not-listed.png"), atlas3d.get("/not-listed.png"));

        GraphicsShader shader = new GraphicsShader(shader_name);
        shader.use();
        System.out.println("shader " + shader_name + " program " + shader.program);

        glfwDestroyWindow(window);
        glfwTerminate();
    }

    private static void print(String name, TextureRef2D ref2d, TextureRef3D ref3d) {
        System.out.println("2D " + name + " -> " + ref2d.ref + ": " + ref2d.sx + " " + ref2d.sy + " " + ref2d.ex + " " + ref2d.ey);
        System.out.println("3D " + name + " -> " + ref3d.ref + ": " + ref3d.sx + " " + ref3d.sy + " " + ref3d.ex + " " + ref3d.ey + " z " + ref3d.z);
    }

    /**
     * Opens a hidden GLFW window with an OpenGL 3.3 core context and makes it current.
     */
    public static long openWindow() {
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start (is there a display?)");
        glfwDefaultWindowHints();
        glfwWindowHint(GLFW_VISIBLE, GLFW_FALSE);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MAJOR, 3);
        glfwWindowHint(GLFW_CONTEXT_VERSION_MINOR, 3);
        glfwWindowHint(GLFW_OPENGL_PROFILE, GLFW_OPENGL_CORE_PROFILE);
        glfwWindowHint(GLFW_OPENGL_FORWARD_COMPAT, GLFW_TRUE);
        long window = glfwCreateWindow(64, 64, "alvelin example", 0, 0);
        if (window == 0) throw new IllegalStateException("no OpenGL 3.3 core context");
        glfwMakeContextCurrent(window);
        GL.createCapabilities();
        return window;
    }
}
