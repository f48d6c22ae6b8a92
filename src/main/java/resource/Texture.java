/*
 * Uploads a BufferedImage to an OpenGL texture with nearest-pixel filtering; it needs a current GL
 * context and leaves the new texture bound.
 */
package resource;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

public class Texture
{
	private int id;

	public Texture(BufferedImage img)
	{
		int w = img.getWidth();
		int h = img.getHeight();
		int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
		ByteBuffer pixels = BufferUtils.createByteBuffer(w * h * 4);
		for (int i = 0; i < argb.length; i++)
		{
			// Repacks ARGB ints into R, G, B, A bytes: 0x80FF0000 becomes FF 00 00 80.
			pixels.put((byte) (argb[i] >> 16)).put((byte) (argb[i] >> 8)).put((byte) argb[i]).put((byte) (argb[i] >> 24));
		}
		// Flip rewinds the buffer so GL reads from its start.
		pixels.flip();

		id = GL11.glGenTextures();
		bind();
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, w, h, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, pixels);
	}

	public void bind()
	{
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
	}

	public void delete()
	{
		GL11.glDeleteTextures(id);
	}
}
