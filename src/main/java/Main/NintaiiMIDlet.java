/*
 * Starts the game by creating the MainScreen canvas once, reading the language list and the
 * more-games URL from application properties into static fields, and showing the canvas. Later
 * starts, pauses and destroys are passed on to that canvas as showNotify, hideNotify and an
 * EVENT_QUIT post.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvasBase;
import unnamed.MainScreen;

/**
 * 主MIDlet类，管理游戏生命周期。
 *
 * <p>负责启动游戏、处理暂停/恢复和退出。</p>
 *
 * @see unnamed.MainScreen
 * @see unnamed.GameCanvasBase
 */
public class NintaiiMIDlet extends MIDlet {

    /**
     * 此MIDlet的单例实例。
     */
    private static NintaiiMIDlet instance = null;

    /**
     * 游戏画布实例。
     */
    private GameCanvasBase canvas;

    /**
     * 支持的语言列表（从JAD属性解析）。
     */
    public static Vector languages;

    /**
     * 当前选择的语言代码（如"en-GB"）。
     */
    public static String language;

    /**
     * 是否显示"获取更多游戏"按钮。
     */
    public static boolean showGetMoreGames = false;

    /**
     * "获取更多游戏"功能的URL。
     */
    public static String moreGameUrl = null;

    /**
     * 构造函数。设置单例实例。
     */
    public NintaiiMIDlet() {
        // getInstance returns whichever instance was constructed last, and null until the platform
        // constructs this class.
        instance = this;
    }

    /** 获取单例实例。
     * @return NintaiiMIDlet实例*/
    public static NintaiiMIDlet getInstance() {
        return instance;
    }

    /**
     * 启动或恢复MIDlet。
     * 首次调用时初始化游戏和语言设置。
     */
    public void startApp() {

        // canvas is null only on the first start, so the setup below runs once and every later
        // startApp is a resume.
        if (canvas == null) {
            canvas = new MainScreen(this);

            //initialize to null
            language = null;

            // 逗号分隔的语言列表；未设置时使用默认列表
            Vector list = new Vector();
            // Entries are split at each comma and trimmed, so "en-GB, fr-FR" gives en-GB and
            // fr-FR. Without the property the five defaults are used.
            String langList = getAppProperty("HO-LangList");
            if (langList == null) {
                list.addElement("en-GB");
                list.addElement("fr-FR");
                list.addElement("it-IT");
                list.addElement("de-DE");
                list.addElement("es-ES");
            } else {
                int comma;
                do {
                    String entry;
                    comma = langList.indexOf(",");
                    if (comma < 0) {
                        entry = langList.trim();
                    } else {
                        entry = langList.substring(0, comma).trim();
                    }
                    list.addElement(entry);
                    if (comma > 0) {
                        langList = langList.substring(comma + 1);
                    }
                } while (comma > 0);
            }
            languages = list;

            // A single entry is selected at once; with several, language stays null.
            if (languages.size() == 1 && language == null) {
                language = (String) languages.elementAt(0);
            }

            moreGameUrl = getAppProperty("UNITYGAMECATALOG");

            // An absent or empty property hides the more-games option.
            if (moreGameUrl == null || moreGameUrl.equals("")) {
                showGetMoreGames = false;
            } else {
                showGetMoreGames = true;
            }

            System.out.println("moreGameURL :  " + moreGameUrl + "  showGetMoreGames  : " + showGetMoreGames);
            //Display the main canvas

            Display.getDisplay(this).setCurrent(canvas);
        } else {
            // Resuming goes through showNotify, which posts EVENT_FOREGROUND and sets the started
            // flag that the game thread waits on.
            canvas.showNotify();
        }
    }

    /**
     * 当MIDlet即将被销毁时调用。
     * @param unconditional 如果为true，必须释放所有资源
     */
    public void destroyApp(boolean unconditional) {
        // Quitting releases resources and calls notifyDestroyed through the canvas; a repeated
        // quit is ignored there.
        canvas.postEvent(GameCanvasBase.EVENT_QUIT);
    }

    /**
     * 当MIDlet从活动状态被暂停时调用。
     * 通知画布应该暂停。
     */
    public void pauseApp() {
        // The background event is only recorded once the game loop is running.
        canvas.hideNotify();
    }
}
