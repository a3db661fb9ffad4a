package standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GPU: a GL10 whose calls do nothing. glGenTextures hands out texture names
 * 1, 2, 3, ...; every other call returns 0 or nothing.
 */
public final class NullGL {
	private NullGL() {
	}

	public static GL10 create() {
		InvocationHandler handler = new InvocationHandler() {
			private int _nextTexture = 1;

			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getName().equals("glGenTextures")) {
					int[] names = (int[]) args[1];
					for (int i = 0; i < (Integer) args[0]; i++) {
						names[(Integer) args[2] + i] = _nextTexture++;
					}
				}
				Class<?> type = method.getReturnType();
				if (type == boolean.class) {
					return false;
				} else if (type == int.class) {
					return 0;
				}
				return null;
			}
		};
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, handler);
	}
}
