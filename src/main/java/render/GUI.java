/*
 * Static drawing helpers over one LWJGL window: createWindow sets an orthographic projection
 * matching the 800 by 600 window plus alpha blending, and each draw call uses either the flat draw
 * colour or a bound texture.
 */
package render;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.lwjgl.LWJGLException;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;

import resource.Texture;

// Drawing in window pixels: origin at the top left, y down
public class GUI
{
	public static final int WIDTH = 800;
	public static final int HEIGHT = 600;

	private static Color drawColor = Color.WHITE;
	private static Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

	public static void createWindow(String title) throws LWJGLException
	{
		Display.setDisplayMode(new DisplayMode(WIDTH, HEIGHT));
		Display.setTitle(title);
		Display.create();
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		// Bottom set to HEIGHT and top to 0 flips GL's y axis so y grows downward.
		GL11.glOrtho(0, WIDTH, HEIGHT, 0, -1, 1);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glEnable(GL11.GL_BLEND);
		GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	}

	public static int getMouseX()
	{
		return Mouse.getX();
	}

	public static int getMouseY()
	{
		// LWJGL counts mouse y from the bottom; flipping gives 599 for 0 and 0 for 599.
		return HEIGHT - 1 - Mouse.getY();
	}

	public static void setDrawColor(Color c)
	{
		drawColor = c;
	}

	private static void useDrawColor()
	{
		// Texturing is turned off so flat shapes are not drawn with whatever texture drawSprite
		// left bound.
		GL11.glDisable(GL11.GL_TEXTURE_2D);
		GL11.glColor4ub((byte) drawColor.getRed(), (byte) drawColor.getGreen(), (byte) drawColor.getBlue(), (byte) drawColor.getAlpha());
	}

	public static void drawRect(int x, int y, int w, int h)
	{
		useDrawColor();
		GL11.glRecti(x, y, x + w, y + h);
	}

	public static void drawLine(float x1, float y1, float x2, float y2)
	{
		useDrawColor();
		GL11.glBegin(GL11.GL_LINES);
		GL11.glVertex2f(x1, y1);
		GL11.glVertex2f(x2, y2);
		GL11.glEnd();
	}

	// Draws the texture w x h centred on x, y, turned by angle degrees
	public static void drawSprite(float x, float y, float w, float h, Texture tex, float angle)
	{
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		tex.bind();
		// White leaves the texture's own colours as they are, so text keeps the colour baked into
		// its image.
		GL11.glColor4f(1, 1, 1, 1);
		GL11.glPushMatrix();
		GL11.glTranslatef(x, y, 0);
		GL11.glRotatef(angle, 0, 0, 1);
		GL11.glBegin(GL11.GL_QUADS);
		for (int corner = 0; corner < 4; corner++)
		{
			// Corners run (0,0), (1,0), (1,1), (0,1) in u, v, going round the quad; each vertex
			// sits half a size from the centre, so image row 0 is at the top.
			int u = corner == 1 || corner == 2 ? 1 : 0;
			int v = corner / 2;
			GL11.glTexCoord2f(u, v);
			GL11.glVertex2f((u - 0.5f) * w, (v - 0.5f) * h);
		}
		GL11.glEnd();
		GL11.glPopMatrix();
	}

	// Draws the text with its top left at x, y in the draw colour
	public static void drawText(String text, String fontName, int x, int y)
	{
		Font font = new Font(fontName, Font.PLAIN, 12);
		FontMetrics metrics = measure.getFontMetrics(font);
		// Width is at least 1 so an empty string still makes a valid image.
		BufferedImage img = new BufferedImage(Math.max(1, metrics.stringWidth(text)), metrics.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		g.setFont(font);
		g.setColor(drawColor);
		g.drawString(text, 0, metrics.getAscent());
		g.dispose();

		Texture tex = new Texture(img);
		drawSprite(x + img.getWidth() / 2f, y + img.getHeight() / 2f, img.getWidth(), img.getHeight(), tex, 0);
		// A texture is made and freed on every call, so each drawn string costs an upload per
		// frame.
		tex.delete();
	}
}
