/*
 * Reads classpath resources into byte arrays and builds an OpenGL program from a .vsh/.fsh pair.
 * loadShader loads both sources through loadResource, compiles each one and links them. On any
 * compile or link failure it ends the JVM, and otherwise it returns only the program handle. Its
 * GL calls need a current OpenGL context on the calling thread.
 */
package alvelin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import static org.lwjgl.opengl.GL20.*;

public class ResourceLoader {
    /**
     * Names resolve relative to the alvelin package unless they start with '/'. A missing resource
     * and a read error both return an empty array, so callers see the same result as for an empty
     * file.
     */
    public static byte[] loadResource(String name){
        try {
            InputStream in = ResourceLoader.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if(in == null){
                return new byte[0];
            }
            byte[] buffer = new byte[1024];
            int size = 0;
            // Only the bytes actually read in each pass are copied, which keeps the last partial
            // buffer correct.
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer,0,size);
            }
            in.close();
            return out.toByteArray();
        }catch (IOException e){
            e.printStackTrace();
            return new byte[0];
        }
    }
    /**Load a shader. This requires a .vsh and a .fsh file
     * @param name The resource path of the shader without extension. Example:\n
     *             loadShader("light") -> light.vsh & light.fsh**/
    public static int loadShader(String name){
        int vsh = glCreateShader(GL_VERTEX_SHADER);
        int fsh = glCreateShader(GL_FRAGMENT_SHADER);

        byte[] vsh_source = loadResource(name + ".vsh");
        byte[] fsh_source = loadResource(name + ".fsh");

        // Bytes decode with the platform default charset. An empty (missing) source compiles as
        // empty text, fails, and ends the process below.
        StringBuilder vsh_sb = new StringBuilder(new String(vsh_source));
        StringBuilder fsh_sb = new StringBuilder(new String(fsh_source));

        glShaderSource(vsh, vsh_sb);
        glShaderSource(fsh, fsh_sb);
        glCompileShader(vsh);
        glCompileShader(fsh);
        int[] vsh_success = new int[1];
        int[] fsh_success = new int[1];
        glGetShaderiv(vsh, GL_COMPILE_STATUS, vsh_success);
        glGetShaderiv(fsh, GL_COMPILE_STATUS, fsh_success);
        // Failures call System.exit(1), so this method never returns a bad handle.
        if (vsh_success[0] == 0) {
            System.err.println("ERROR:SHADER:VERTEX:" + name + ":" + glGetShaderInfoLog(vsh));
            System.exit(1);
        }
        if (fsh_success[0] == 0) {
            System.err.println("ERROR:SHADER:FRAGMENT:" + name + ":" + glGetShaderInfoLog(fsh));
            System.exit(1);
        }

        int program = glCreateProgram();
        glAttachShader(program,vsh);
        glAttachShader(program,fsh);
        glLinkProgram(program);
        int[] success = new int[1];
        glGetProgramiv(program, GL_LINK_STATUS, success);
        if (success[0] == 0) {
            System.err.println("ERROR:PROGRAM:LINKING:" + name + ":" + glGetProgramInfoLog(program));
            System.exit(1);
        }
        // The shaders are still attached to the program, so OpenGL keeps them until the program
        // itself is deleted; only the program handle needs tracking.
        glDeleteShader(vsh);
        glDeleteShader(fsh);

        return program;
    }
}
