/*
 * Shows the level picker: two level icons from a five-level row, with arrows, lock marks, the
 * chosen level's name and a status line. tick loads one image per loading step, and render both
 * draws and polls keys, so a key press shows on the next frame. The cursor is split into
 * pageOffset (first level shown) and levelIndex (slot 0 or 1 in view), and the chosen level is
 * their sum. Confirming an unlocked level stores its map name and switches to screen 11, while
 * cancel resets the cursor and returns to screen 2.
 */
package actionengine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

public final class LevelSelect implements EngineListener {
	private Image[] levelImages;
	/**
	 * Index of the leftmost visible level, kept in 0 to 3 by the right-key check, so the two slots
	 * show pageOffset and pageOffset+1.
	 */
	public static int pageOffset = 0;
	public static int levelIndex = 0;
	public static String selectedLevelName=null;
	public static boolean levelEntered;
	/**
	 * Lock state per level; render uses it for the key mark and to refuse entry, and only the
	 * first level starts open.
	 */
	public static boolean[] unlocked = { true, false, false, false, false };
	private String[] levelNames = { "迷失森林", "火炎洞窟", "漠北苍穹", "孤城雪域", "古城残垣" };

	public LevelSelect() {
		// Tells the canvas to load four steps; tick loads one image per step, picked by
		// introOffset.
		GameCanvas.setIntroLength(4);
		levelImages = new Image[4];
	}

	public final void tick() {
		switch (GameCanvas.introOffset) {
		case 0:
			levelImages[0] = ImageLoader.loadImage("/res/bossicon.png");
			break;
		case 1:
			levelImages[1] = ImageLoader.loadImage("/res/gogo.png");
			break;
		case 2:
			levelImages[2] = ImageLoader.loadImage("/res/tiao.png");
			break;
		case 3:
			levelImages[3] = ImageLoader.loadImage("/res/key.png");
			break;
		}
	}

	public final void update() {
	}

	public final void render(Graphics g) {
		// The icon sheet is five columns by two rows: one column per level, the top row for the
		// highlighted slot and the bottom row for the other.
		int imgWidth = levelImages[0].getWidth() / 5;
		int imgHeight = levelImages[0].getHeight() / 2;
		int arrowWidth = levelImages[1].getWidth();
		// Example: screen width 240, icon width 60 and arrow width 10 give xOffset 40, slot 0 at x
		// 55, slot 1 at x 125 and the right arrow at 190.
		int xOffset = GameCanvas.screenWidth / 2 - imgWidth - arrowWidth * 2;
		int yOffset = GameCanvas.screenHeight / 2;

		g.setColor(0xFFF100);
		// The yellow box is 2 pixels larger on each side and is drawn before the icons, so it
		// shows as a border around the selected slot.
		g.fillRect(xOffset + arrowWidth / 2 + arrowWidth + levelIndex
						* (imgWidth + arrowWidth) - 2, yOffset - 2 - imgHeight / 2,
						imgWidth + 4, imgHeight + 4);

		for (int i = 0; i < 2; i++) {
			ImageLoader.drawImageRegion(levelImages[0],
					(i + pageOffset) * imgWidth,
					(levelIndex == i) ? 0 : imgHeight,
					imgWidth, imgHeight, 0, xOffset
							+ arrowWidth / 2 + arrowWidth + i * (imgWidth + arrowWidth), yOffset,
					Graphics.LEFT | Graphics.VCENTER, g);
			if (!unlocked[i + pageOffset]) {
				g.drawImage(levelImages[3], xOffset + arrowWidth / 2 + arrowWidth
						+ i * (imgWidth + arrowWidth) + imgWidth / 2, yOffset,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// The right arrow is hidden on the last level and the left arrow on the first; the left
		// one is the same image passed with transform 2.
		if (levelIndex + pageOffset != (levelNames.length - 1)) {
			g.drawImage(levelImages[1], GameCanvas.screenWidth / 2
					+ imgWidth + arrowWidth, yOffset, Graphics.LEFT
					| Graphics.VCENTER);
		}
		if (levelIndex + pageOffset != 0) {
			ImageLoader.drawImageRegion(levelImages[1], 0, 0, levelImages[1]
					.getWidth(), levelImages[1].getHeight(), 2, xOffset,
					yOffset, Graphics.LEFT | Graphics.VCENTER, g);
		}
		g.drawImage(levelImages[2], 0, yOffset - arrowWidth - imgHeight / 2, 0);
		g.drawImage(levelImages[2], 0, yOffset + arrowWidth + imgHeight / 2, 0);
		g.setColor(0xFFFFFF);
		g.drawString(levelNames[pageOffset + levelIndex],
				GameCanvas.screenWidth / 2, yOffset - arrowWidth - imgHeight / 2
						- EngineListener.margin, Graphics.HCENTER | Graphics.BOTTOM);
		if (unlocked[pageOffset + levelIndex]) {
			g.drawString("进入", GameCanvas.screenWidth / 2, yOffset + arrowWidth
					+ imgHeight / 2 + EngineListener.margin, Graphics.HCENTER
					| Graphics.TOP);
		} else {
			g.drawString("未开启", GameCanvas.screenWidth / 2, yOffset + arrowWidth
					+ imgHeight / 2 + EngineListener.margin, Graphics.HCENTER
					| Graphics.TOP);
		}
		g.drawString("确定", 0, GameCanvas.screenHeight, Graphics.LEFT
				| Graphics.BOTTOM);
		g.drawString("返回", GameCanvas.screenWidth, GameCanvas.screenHeight,
				Graphics.RIGHT | Graphics.BOTTOM);

		if (GameCanvas.isRightPressed()) {
			// Right moves to slot 1 first and then scrolls; from slot 1 at page 2 it goes to page
			// 3, selecting level 4, the last one.
			if (levelIndex < 1) {
				levelIndex++;
			} else if (pageOffset < levelNames.length - 2) {
				pageOffset++;
			}
			GameCanvas.clearKey();
		} else if (GameCanvas.isLeftPressed()) {
			if (levelIndex > 0) {
				levelIndex--;
			} else if (pageOffset > 0) {
				pageOffset--;
			}
			GameCanvas.clearKey();
		} else if (GameCanvas.isFirePressed() || GameCanvas.isOkPressed()) {
			if (unlocked[pageOffset + levelIndex]) {
				// Map names count from one, so level sum 2 gives jjmap/jj3.
				selectedLevelName = new StringBuffer("jjmap/jj")
					.append(pageOffset+levelIndex+1).toString();
				levelEntered = true;
				GameCanvas.setScreen(11);
			}
			GameCanvas.clearKey();
		} else if (GameCanvas.isCancelPressed()) {
			// The cursor is static, so it is reset here to open on the first level next time.
			pageOffset = 0;
			levelIndex = 0;
			GameCanvas.setScreen(2);
		}
	}

	public final void dispose() {
		for (int i = 0; i < levelImages.length; i++) {
			levelImages[i] = null;
		}
	}

	public final void onHide() {
	}

	public final void onShow() {
	}
}
