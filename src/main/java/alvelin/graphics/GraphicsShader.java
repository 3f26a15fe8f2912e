/*
 * Holds the program handle built by ResourceLoader.loadShader for a resource name and binds it
 * through use.
 */
package alvelin.graphics;

import alvelin.ResourceLoader;

import org.lwjgl.opengl.GL33;

public class GraphicsShader {
    public int program;

    public void use(){
        GL33.glUseProgram(program);
    }

    public GraphicsShader(String name){
        program = ResourceLoader.loadShader(name);
    }
}
