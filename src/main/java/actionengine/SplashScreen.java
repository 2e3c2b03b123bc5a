/*
 * Plays a list of splash images, each for frameCount frames on a white background, then moves to
 * screen 2. render loads the current page's image on each frame and clears that page's array slot
 * once index moves into the next page. tick rewinds to the first page.
 */
package actionengine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

public final class SplashScreen implements EngineListener 
{

	private String[] names;
	private Image[] images;
	private int index;
	private int frameCount = 10;
	static boolean splashFinished = false;

	/**
	 * <p>Titlename: 开始画面的构造函数</p> 
	 * <p>Description: 开始画面的构造函数，用于控制游戏开始画面的显示方式</p>
	 */
	public SplashScreen(String[] pages, int interval) 
	{
		images = new Image[pages.length];
		names = pages;
		// Pages last 15 frames each, whatever the second argument, so three pages run 45 frames.
		frameCount = 15;
	}

	public final void dispose() {}

	/**
	 * <p>Titlename: 开始画面复位</p> 
	 * <p>Description: 开始画面复位，以保证下一次播放将从头开始</p>
	 * <p>参数: 无</p> 
	 * <p>返回: 无</p> 
	 */
	public final void tick() 
	{
		this.index = 0;
	}

	public final void update() {}

	public final void render(Graphics g) 
	{
		int[] colorList = { 0xFFFFFF, 0xFFFFFF, 0xFFFFFF, 0xFFFFFF };
		if (index < images.length * frameCount) 
		{
			g.setColor(colorList[index / frameCount]);
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			images[index / frameCount] = ImageLoader
					.loadImage(new StringBuffer("/res/").append(
							names[index / frameCount]).toString());
			g.drawImage(images[index / frameCount], GameCanvas.screenWidth / 2,
					GameCanvas.screenHeight / 2, Graphics.VCENTER
							| Graphics.HCENTER);
			int page = index / frameCount;
			this.index++;
			// Once index crosses into the next page, the previous page's slot is set to null.
			if (index / frameCount > page) {
				images[index / frameCount - 1] = null;

			}
		} 
		else 
		{
			GameCanvas.setScreen(2);
		}
	}

	public final void onHide() {}

	public final void onShow() {}
}
