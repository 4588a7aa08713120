package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's OpenGL ES 1.0 driver, used by the start harness and tests in place of
 * the GL thread (there is no GL device under Robolectric): a GL10 proxy made by create(). Only what
 * the renderers read is answered: glGenTextures hands out increasing texture names from 1, and
 * glGetString(GL_EXTENSIONS) answers a plain list (no compressed texture extension, so the 16b
 * textures are chosen). Every other call does nothing.
 */
public class GL10StandIn implements InvocationHandler
{
    private int nextTextureName = 1;

    public static GL10 create()
    {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new GL10StandIn());
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
        if (method.getDeclaringClass() == Object.class)
        {
            return method.invoke(this, args);
        }
        if (method.getName().equals("glGenTextures") && args[1] instanceof int[])
        {
            int[] textures = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++)
            {
                textures[(Integer) args[2] + i] = nextTextureName++;
            }
        }
        else if (method.getName().equals("glGetString") && (Integer) args[0] == GL10.GL_EXTENSIONS)
        {
            return "GL_OES_byte_coordinates GL_OES_fixed_point GL_OES_single_precision";
        }
        return method.getReturnType() == int.class ? Integer.valueOf(GL10.GL_NO_ERROR) : null;
    }
}
