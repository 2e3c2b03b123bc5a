/*
 * Runs the title menu as a small state machine inside render, which draws and polls keys on each
 * frame. State 0 cycles five entries from a strip image, and confirming sets state to the entry
 * number plus one: state 1 falls to the default branch, a three-entry submenu, while 2 continues,
 * 3 and 4 show scrolling help and about text, and 5 exits. The text pages build a ScrollText on
 * first use, scroll it with up and down and go back to state 0 on cancel. Paths to screen 11 clear
 * LevelSelect.levelEntered first.
 */
package actionengine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.ImageLoader;

public final class MainMenu implements EngineListener {

	private Image[] menuImages;
	private Image background;
	/**
	 * Row in the current strip: 0 to 4 in state 0 and 0 to 2 in the submenu; it is reset to 0 on
	 * each change of state from the menus.
	 */
	private int selected = 0;
	/**
	 * Toggles between 0 and 2 to make the side arrows wobble.
	 */
	private int cursorOffset = 2;
	private int state = 0;
	static String modeIntro =
			"游戏模式：\n游戏分为两种模式，故事模式和竞技模式。\n\n游戏按键：\n方向键与2，8，4，6键控制游戏主角方向。中键与5键为攻击键。连续按动攻击键触发连击效果。两次方向键触发游戏主角跑动效果。跑动中使用攻击键触发攻击效果。3,*,#,0为特殊技能按键。\n\n在游戏中按左软键弹出系统菜单，按右软键弹出人物属性和百宝囊的菜单，人物属性中显示主角的各种属性，百宝囊中出售包括恢复血量在内的各种道具，即买即用。 ";
	/**
	 * 游戏关于信息
	 */
	private static String aboutText =
			"游戏关于:\n\n发行商:\n"
			+ "示例软件工作室\n"
			+ "客服电话:\n000-0000000\n"
			+ "客服邮箱:\nsupport@publisher.example\n"
			+ "更多精彩请访问:\nhttp://www.publisher.example\n";
	private ScrollText modePanel;
	private ScrollText aboutPanel;
	/**
	 * Set when the continue entry is chosen, just before switching to screen 11; nothing here
	 * clears it.
	 */
	static boolean continueChosen;

	/**
	 * <p>Titlename: 主菜单构造函数</p> 
	 * <p>Description: 该函数用于加载主菜单</p>
	 * <p>参数: 无</p> 
	 */
	public MainMenu() {
		// Images load at construction, so render can use them from its first call.
		tick();
	}

	public final void dispose() {
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = null;
		}
	}

	/**
	 * <p>Titlename: 资源加载函数</p> 
	 * <p>Description: 该函数用于加载主菜单中所需图片</p>
	 * <p>参数: 无</p> 
	 * <p>返回: 无</p> 
	 */
	public final void tick() {
		menuImages = new Image[4];
		for (int i = 0; i < menuImages.length; i++) {
			menuImages[i] = ImageLoader.loadImage(new StringBuffer(
					"/res/menu/menu").append(i).append(".png").toString());
		}
		background = ImageLoader.loadImage("/res/menu/menubg.png");
	}

	public final void update() {

	}

	public final void render(Graphics g) {
		// Flips the offset only on frames where loopCount % 4 is 3, for non-negative counts. The
		// arrows move apart and back together: at width 240 they sit at x 24-offset and
		// 216+offset.
		if (MIDlet1.loopCount % 4 > 2) {
			if (cursorOffset == 2) {
				cursorOffset = 0;
			} else if (cursorOffset == 0) {
				cursorOffset = 2;
			}
		}

		g.drawImage(menuImages[0], 0, 0, 0);
		ImageLoader.drawImageRegion(menuImages[2], 0, 0,
				menuImages[2].getWidth(), menuImages[2].getHeight(), 0,
				GameCanvas.screenWidth / 10 - cursorOffset,
				GameCanvas.screenHeight - EngineListener.margin,
				Graphics.HCENTER | Graphics.VCENTER, g);
		ImageLoader.drawImageRegion(menuImages[2], 0, 0,
				menuImages[2].getWidth(), menuImages[2].getHeight(), 2,
				GameCanvas.screenWidth * 9 / 10 + cursorOffset,
				GameCanvas.screenHeight - EngineListener.margin,
				Graphics.HCENTER | Graphics.VCENTER, g);
		switch (state) {
		// 主菜单
		case 0:
			// The strip holds five equal rows; with a 100-pixel strip and selected 3, rows y 60 to
			// 79 are shown.
			ImageLoader.drawImageRegion(menuImages[1], 0, selected
					* menuImages[1].getHeight() / 5, menuImages[1].getWidth(),
					menuImages[1].getHeight() / 5, 0,
					GameCanvas.screenWidth / 2, GameCanvas.screenHeight
							- EngineListener.margin, Graphics.HCENTER
							| Graphics.VCENTER, g);
			if (GameCanvas.isLeftPressed()) {
				if (selected > 0) {
					selected--;
				} else {
					// Left and right wrap, so left on the first entry selects the fifth.
					selected = 4;
				}
				GameCanvas.clearKey();
			} else if (GameCanvas.isRightPressed()) {
				if (selected < 4) {
					selected++;
				} else {
					selected = 0;
				}
				GameCanvas.clearKey();
			} else if (GameCanvas.isFirePressed()) {
				// Entry 0 becomes state 1, which has no case of its own, so it reaches the default
				// submenu.
				state = selected + 1;
				selected = 0;
				GameCanvas.clearKey();
			}
			break;
		case 2:
			continueChosen = true;
			LevelSelect.levelEntered=false;
			GameCanvas.setScreen(11);
			break;
		// 模式简介
		case 3:
			// The panel is built on the first frame of this state and drawn from the next one on,
			// so that first frame shows only the menu background and arrows.
			if (modePanel == null) {
				modePanel = new ScrollText(EngineListener.sideMargin, EngineListener.margin,
						GameCanvas.screenWidth - (EngineListener.sideMargin << 1),
						GameCanvas.screenHeight - EngineListener.margin * 3, 0xFFFFFF,
						0xFFFFFF, EngineListener.font, modeIntro, true,
						0);
			} else {
				if (background != null) {
					g.drawImage(background, 0, 0, 0);
				} else {
					g.setColor(0x00);
					g.fillRect(0, 0, GameCanvas.screenWidth,
							GameCanvas.screenHeight);
				}
				modePanel.draw(g);
				g.setColor(0xFFFFFF);
				g.drawString("返回", GameCanvas.screenWidth - 12,
						GameCanvas.screenHeight - 14, Graphics.RIGHT
								| Graphics.BOTTOM);
				if (GameCanvas.isDownPressed()) {
					// Scrolling stops once the last lines are in view: with 20 lines and 8
					// visible, scrollLine stays at most 12.
					if (modePanel.scrollLine < modePanel.lines.length
							- modePanel.visibleLines) {
						modePanel.scrollLine++;
					}
				} else if (GameCanvas.isUpPressed()) {
					if (modePanel.scrollLine > 0) {
						modePanel.scrollLine--;
					}
				} else if (GameCanvas.isCancelPressed()) {
					state = 0;
					GameCanvas.clearKey();
					// Reset so the text opens at the top next time; the panel itself is kept for
					// reuse.
					modePanel.scrollLine = 0;
				}
			}
			break;
		// 关于游戏
		case 4:
			if (aboutPanel == null) {
				aboutPanel = new ScrollText(EngineListener.sideMargin, EngineListener.margin,
						GameCanvas.screenWidth - (EngineListener.sideMargin << 1),
						GameCanvas.screenHeight - EngineListener.margin * 3, 0xFFFFFF,
						0xFFFFFF, EngineListener.font, aboutText, true,
						0);
			} else {
				if (background != null) {
					g.drawImage(background, 0, 0, 0);
				} else {
					g.setColor(0x00);
					g.fillRect(0, 0, GameCanvas.screenWidth,
							GameCanvas.screenHeight);
				}
				aboutPanel.draw(g);
				g.setColor(0xFFFFFF);
				g.drawString("返回", GameCanvas.screenWidth - 12,
						GameCanvas.screenHeight - 14, Graphics.RIGHT
								| Graphics.BOTTOM);
				if (GameCanvas.isDownPressed()) {
					if (aboutPanel.scrollLine < aboutPanel.lines.length
							- aboutPanel.visibleLines) {
						aboutPanel.scrollLine++;
					}
				} else if (GameCanvas.isUpPressed()) {
					if (aboutPanel.scrollLine > 0) {
						aboutPanel.scrollLine--;
					}
				} else if (GameCanvas.isCancelPressed()) {
					state = 0;
					GameCanvas.clearKey();
					aboutPanel.scrollLine = 0;
				}
			}
			break;
		// 退出游戏
		case 5:
			MIDlet1.exitApp();
			break;
		// 子菜单
		default:
			ImageLoader.drawImageRegion(menuImages[3], 0, selected
					* menuImages[3].getHeight() / 3, menuImages[3].getWidth(),
					menuImages[3].getHeight() / 3, 0,
					GameCanvas.screenWidth / 2, GameCanvas.screenHeight
							- EngineListener.margin, Graphics.HCENTER
							| Graphics.VCENTER, g);
			if (GameCanvas.isLeftPressed()) {
				if (selected > 0) {
					selected--;
				} else {
					selected = 2;
				}
				GameCanvas.clearKey();
			} else if (GameCanvas.isRightPressed()) {
				if (selected < 2) {
					selected++;
				} else {
					selected = 0;
				}
				GameCanvas.clearKey();
			} else if (GameCanvas.isFirePressed()) {
				// Entry 0 goes to screen 11 like continue but leaves continueChosen unchanged,
				// entry 1 opens screen 13, and entry 2 returns to the main menu.
				switch (selected) {
				case 0:
					LevelSelect.levelEntered=false;
					GameCanvas.setScreen(11);
					break;
				case 1:
					GameCanvas.setScreen(13);
					break;
				// 返回
				case 2:
					state = 0;
					break;
				}

				selected = 0;
				GameCanvas.clearKey();
			} else if (GameCanvas.isCancelPressed()) {
				state = 0;
				selected = 0;
				GameCanvas.clearKey();
			}
			break;
		}
	}

	public final void onHide() {

	}

	public final void onShow() {

	}
}
