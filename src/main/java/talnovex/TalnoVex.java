/*
 * Runs the editor's main window from startup to shutdown. main parses the flags, works out the
 * install directory for History.appBase and asks InstanceChecker whether another instance takes
 * the files. Only if not does it show a splash, build the frame and show it on the event thread.
 * The constructor assembles the editor panel, toolbars and menus, opens the start file or the
 * given files, applies config.rtf and starts the instance listener. refresh rebuilds toolbars and
 * menus from the current VisRegistry visibility. confirmClose stores preferences in History before
 * the views are closed.
 */
package talnovex;

import pritalia.common.History;
import pritalia.common.resources.ResourceLoader;
import pritalia.gui.MainFrameHolder;
import pritalia.gui.Refreshable;
import pritalia.gui.about.AboutAction;
import pritalia.gui.cancijframe.CanciJFrame;
import pritalia.gui.splashscreen.SplashScreen;
import pritalia.gui.splashscreen.SplashScreenIcon;
import pritalia.gui.visibility.VisAction;
import pritalia.gui.visibility.VisRegistry;
import pritalia.gui.visibility.VisSelection;
import pritalia.util.log.Log;
import pritalia.util.log.LogAction;
import pritalia.util.log.Profiler;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

import talnovex.action.FileAction;
import talnovex.action.MiscAction;
import talnovex.actions.EditActions;
import talnovex.actions.ExpandToolbar;
import talnovex.actions.FileActions;
import talnovex.actions.GcActions;
import talnovex.actions.MainToolbar;
import talnovex.actions.SearchToolbar;
import talnovex.actions.SyntaxHighlightToolbar;
import talnovex.actions.UndoRedoToolbar;
import talnovex.styleedit.ColorButtons;
import talnovex.styleedit.FontFamilyButtons;
import talnovex.styleedit.FontSizeButtons;
import talnovex.styleedit.PatternButtons;
import talnovex.styleedit.StyleToggleButtons;

public class TalnoVex extends CanciJFrame implements Refreshable {

    /**
     * Set in main when the splash is enabled; FrameShower closes the splash through a static call
     * once the frame is shown.
     */
    private static SplashScreen splashScreen;

    private static final String VERSION = "2.40"; 

    private static final String START_FILE = "starttext.rtf";

    /**
     * Set only by the -jitload flag in main.
     */
    public static boolean jitLoad = false;

    /**
     * Assigned at the end of the constructor and stopped in confirmClose through
     * getInstanceChecker.
     */
    private static InstanceChecker instanceChecker = null;

    private JPanel mainPanel;

    /**
     * The three toolbar fields are static and are removed from mainPanel by refresh. The top bar
     * is rebuilt on every buildMenuBar call, while the right and font bars are built once and then
     * reused.
     */
    private static JToolBar pToolBarTop = null;

    private static JToolBar pToolBarRight = null;

    private static JToolBar pToolBarFont = null;

    /**
     * The ids of the pattern and style toolbars, which buildMenuBar checks.
     */
    public static final VisSelection stylesPossible = new VisSelection("StylesPossible", new int[]{ ActionCodes.PATTERN_TOOLBAR, 0, ActionCodes.STYLE_TOOLBAR, 0 } );

    /**
     * MainFrameHolder is set first because buildMenuBar reaches the frame through it to install
     * the menu bar and to check visibility.
     */
    public TalnoVex(Vector fileNames) {
        
        MainFrameHolder.setMainFrame( this );

        Profiler.mark("generate FileSession");
        FileSession fileSession = new FileSession();
        Container mainContainer = getContentPane();

        Profiler.mark("generate/populate toolbars/menu");

        // push and pop nest the marks made inside buildMenuBar under the current mark.
        Profiler.push();

            mainPanel = new JPanel();
            mainPanel.setLayout(new BorderLayout());
            mainPanel.add(fileSession.getMainPanel(), BorderLayout.CENTER);
            mainContainer.add(mainPanel, BorderLayout.CENTER);

            // add toolbar and menu
            buildMenuBar();

        Profiler.pop();

        // The start file is used only when no files were passed. A splash icon is inserted at the
        // top of it, and then the modified flag and undo history are cleared so the inserted icon
        // is not treated as a user edit.
        if (fileNames.size() == 0) {
            //open startfile
            FileAction fileAction = FileAction.getInstance();
            Profiler.mark("open startfile");
            fileAction.openFile( new File( History.appBase+START_FILE) );

            JTextPane pane = fileSession.getEditorPane();
            pane.setCaretPosition(0);
            pane.insertIcon(new SplashScreenIcon(ResourceLoader.getImage("splashscreen.jpg"), VERSION));
            
            fileSession.setModified( false );
            fileSession.getUndoManager().clear();

        } else {
            // update Background,TextPos,TextMark
            Profiler.mark("fileSession.updateAll");
            fileSession.updateView();
        }

        // set tabs
        int[] tabStops = new int[32];
        // Builds 32 stops spaced 4 apart: i=0 gives 4, i=1 gives 8, and i=31 gives 128.
        int column = 0;
        for (int i=0; i<tabStops.length; i++) {
            column += 4;
            tabStops[i] = column;
        }
        fileSession.setTabStops(tabStops);

        // Config-File (TagColors/Words) einladen
        File configFile = new File( History.appBase +"config.rtf");
        // Reads config.rtf with the session's RTF kit into a throwaway pane and passes the
        // selected text to executeSelection. Any exception shows a dialog and prints a trace, and
        // startup continues.
        if (configFile.exists()) {
            Profiler.mark("open configfile");
            Log.println("Loading config.rtf");

            RTFEditorKit rtf = fileSession.getRtfEditorKit();
            JTextPane tmpPane = new JTextPane();
            StyledDocument sdoc = (StyledDocument) tmpPane.getDocument();
            try {
                // mitgelieferte config-Datei öffnen und auf tmpPane schreiben
                BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(configFile)));
                try {
                    rtf.read(in, sdoc, 0);
                } finally {
                    // Closing in finally releases the file even when the RTF parse throws.
                    in.close();
                }
                // Selects the whole loaded text before handing the pane to executeSelection.
                tmpPane.setCaretPosition(0);
                tmpPane.moveCaretPosition(sdoc.getLength());

                MiscAction.executeSelection(tmpPane);

            }catch (Exception e) {
                JOptionPane.showMessageDialog(MainFrameHolder.getMainFrame(), "Error while loading config.rtf");
                e.printStackTrace();
            }
        }

        Profiler.mark("open parameterfiles");
        Log.heading("Loading parameter files...");
        Log.indent();
        // Parameter-Files öffnen
        FileAction fileAction = FileAction.getInstance();
        // Each argument is tried as a path, and only existing files are opened. "ok" is logged for
        // missing files too.
        for (Enumeration files = fileNames.elements(); files.hasMoreElements();) {
            String param = (String) files.nextElement();
            Log.print(param+"...");
            File inFile = new File(param);
            if (inFile.exists()) {
                fileAction.openFile( inFile );
            }
            Log.println("ok");
        }
        Log.unindent();

        // listen to other Instances
        Profiler.mark("generate instancechecker");
        // Started only after every file is open, and handed the same FileAction instance that
        // opened them.
        instanceChecker = InstanceChecker.start(FileAction.getInstance());
    }



    /**
     * The bars are removed first because buildMenuBar adds them to mainPanel again. A bar that is
     * now hidden therefore stays out.
     */
    public void refresh() {
        if (pToolBarTop != null) {
            mainPanel.remove(pToolBarTop);
        }
        if (pToolBarRight != null) {
            mainPanel.remove(pToolBarRight);
        }
        if (pToolBarFont != null) {
            mainPanel.remove(pToolBarFont);
        }

        // view menu & toolbars new
        buildMenuBar();
    }

    /**
     * Called from the constructor and from refresh. The repeated isVisible checks let it skip
     * revalidation while the frame is still being built.
     */
    public void buildMenuBar() {


        // dynamic VisLocalTypes: add for Refresh to work!
        VisRegistry.addLocalType(100,"File");
        VisRegistry.addLocalType(200,"Misc");
        VisRegistry.addLocalType(300,"Edit");
        VisRegistry.addLocalType(400,"Clipboard");
        VisRegistry.addLocalType(500,"Search");
        VisRegistry.addLocalType(600,"SyntaxHighlight");
        VisRegistry.addLocalType(700,"Extras");
        VisRegistry.addLocalType(800,"Pattern");
        VisRegistry.addLocalType(900,"Style");
        // end dynamic VisLocalTypes add

        JMenuBar menuBar = new JMenuBar();

        // create new ToolBar "TopToolBar"
        JToolBar topToolBar = new JToolBar("Top"); 

        Profiler.mark("Top-ToolBar");

        // After each button group a separator is added only when VisRegistry.needsSeparator
        // reports one. The reset starts that tracking over for this toolbar.
        VisRegistry.resetSeparator();

        // fetch Buttons/Items from Actions and add
        FileActions.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        MainToolbar.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        UndoRedoToolbar.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        EditActions.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        SearchToolbar.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        SyntaxHighlightToolbar.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        ExpandToolbar.addToolbarButtons(topToolBar);
        if (VisRegistry.needsSeparator()) { topToolBar.addSeparator(); }

        // The last group gets no trailing separator.
        GcActions.addToolbarButton(topToolBar);

        // An empty top toolbar is not added. pToolBarTop then keeps the reference that refresh
        // already removed.
        if (topToolBar.getComponentCount() > 0) {
            Profiler.mark("add toptoolbar to main-panel");
            mainPanel.add(topToolBar, BorderLayout.NORTH);
            if (MainFrameHolder.getMainFrame().isVisible()) {
                topToolBar.revalidate();
            }
            pToolBarTop = topToolBar;
        }

        // The pattern bar is built only the first time it is visible and is cached in
        // pToolBarRight. Each later call re-adds the cached bar to the east edge.
        if ( VisRegistry.isVisible( ActionCodes.PATTERN_TOOLBAR, "Pattern-ToolBar" ) ) {
            // add on right side
            if (pToolBarRight == null ) {
                JToolBar rightToolBar = new JToolBar("Pattern",JToolBar.VERTICAL);

                Profiler.mark("rightToolBar PatternToolBar");

                PatternButtons patternButtons = new PatternButtons();
                patternButtons.addButtons(rightToolBar);

                pToolBarRight = rightToolBar;
            }
            Profiler.mark("add righttoolbar to main-panel");
            mainPanel.add(pToolBarRight, BorderLayout.EAST);
            // Revalidation applies only to a shown frame; during construction the frame is not yet
            // visible.
            if (MainFrameHolder.getMainFrame().isVisible()) {
                pToolBarRight.revalidate();
            }

        }

        if ( VisRegistry.isVisible( ActionCodes.STYLE_TOOLBAR, "Style-ToolBar" ) ) {
            // add on bottom
            if (pToolBarFont == null ) {
                // The bar title is taken from the frame's component name.
                JToolBar fontToolBar = new JToolBar( getName() );

                Profiler.mark( "bottomToolBar FontToolBar" );
                FontFamilyButtons fontFamilyButtons = new FontFamilyButtons();
                fontFamilyButtons.addButtons(fontToolBar);
                fontToolBar.addSeparator();

                Profiler.mark("bottomToolBar FontSizeToolBar");
                FontSizeButtons fontSizeButtons = new FontSizeButtons();
                fontSizeButtons.addButtons(fontToolBar);
                fontToolBar.addSeparator();

                Profiler.mark("bottomToolBar ColorToolBar");
                ColorButtons colorButtons = new ColorButtons();
                colorButtons.addButtons(fontToolBar);
                fontToolBar.addSeparator();

                Profiler.mark("bottomToolBar StyleToolBar");
                StyleToggleButtons styleToggleButtons = new StyleToggleButtons();
                styleToggleButtons.addButtons(fontToolBar);
                fontToolBar.addSeparator();

                // Cached like the pattern bar, so later refreshes re-add the same buttons and keep
                // their state.
                pToolBarFont = fontToolBar;
            }
            Profiler.mark("add bottomtoolbar to main-panel");
            mainPanel.add(pToolBarFont, BorderLayout.SOUTH);
            if (MainFrameHolder.getMainFrame().isVisible()) {
                pToolBarFont.revalidate();
            }
        }

        // Each menu joins the bar only when its action class added at least one item.
        JMenu menu = new JMenu("File");
        FileActions.addMenuItems(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        menu = new JMenu("Misc");
        MainToolbar.addMenuItems(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        menu = new JMenu("Edit");
        UndoRedoToolbar.addMenuItems(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        menu = new JMenu("Clipboard");
        EditActions.addMenuItems(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        menu = new JMenu("Search");
        SearchToolbar.addMenuItems(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        menu = new JMenu("Syntax-Highlighting");
        SyntaxHighlightToolbar.addMenuItems(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        menu = new JMenu("Extras");
        ExpandToolbar.addMenuItems(menu);
        // The separator appears only if ExpandToolbar added items, so the GC item sits after them.
        // getItemCount counts the separator, which keeps Extras on the bar whenever ExpandToolbar
        // contributed.
        if (menu.getItemCount() > 0) { menu.addSeparator(); }

        GcActions.addMenuItem(menu);
        if (menu.getItemCount() > 0) { menuBar.add(menu); }

        // Window is always added, so the visibility, log and about entries stay reachable even
        // when every other menu is empty.
        menu = new JMenu("Window");
        JMenuItem item = new JMenuItem();
        item.setAction(new VisAction());
        menu.add(item);
        item = new JMenuItem();
        item.setAction(new LogAction());
        menu.add(item);
        menu.addSeparator();
        item = new JMenuItem();
        item.setAction(new AboutAction(this));
        menu.add(item);
        menuBar.add(menu);

        MainFrameHolder.getMainFrame().setJMenuBar(menuBar);

        if (MainFrameHolder.getMainFrame().isVisible()) {
            menuBar.revalidate();
        }

        if (MainFrameHolder.getMainFrame().isVisible()) { 
            mainPanel.revalidate();
        }

        // Runs last so the session view matches the freshly built toolbars.
        FileSession.getInstance().updateView();
    }

    public void initBounds() {
        setBounds(0,0,750,550);
    }


    /**
     * Preferences are written to History before the views are asked to close, so they are stored
     * even when the user cancels. A false return leaves the instance server running.
     */
    protected boolean confirmClose() {
        FileSession fileSession = FileSession.getInstance();

        History.put(PreferenceKeys.fileSessionDividerPosition, fileSession.splitPane.getDividerLocation());

        // Colors of Buttons speichern
        if (ColorButtons.getInstance() != null) {
            // Each button color is stored under the prefix plus its index, for example color 2
            // under colorToolBarButtonColorPrefix+2.
            for (int i=0; i<ColorButtons.getInstance().getButtonCount(); i++) {
                History.put(PreferenceKeys.colorToolBarButtonColorPrefix+i, ColorButtons.getInstance().getColor(i));
            }
        }

        // in History speichern
        History.put(PreferenceKeys.parenthesisMarkColor, fileSession.getParenthesisMarkColor());
        
        // in History speichern
        History.put(PreferenceKeys.defaultForegroundColor, fileSession.getForegroundColor());
        
        // in History speichern
        History.put(PreferenceKeys.defaultBackgroundColor, fileSession.getBackgroundColor());

        // Patterns speichern
        if (PatternButtons.getInstance() != null) {
            // The button vector and the pattern array are read at the same index, so button i must
            // hold the name of pattern i.
            for (int i=0; i<PatternButtons.getInstance().getPatterns().length; i++) {
                // in History speichern
                History.putText(PreferenceKeys.patternNamePrefix+i, ((JButton)PatternButtons.getInstance().getButtons().elementAt(i)).getText());

                // in History speichern
                History.put(PreferenceKeys.patternStylePrefix+i, (PatternButtons.getInstance().getPatterns()[i]));
            }
        }


        // in History speichern
        History.put(PreferenceKeys.removeUnnecessaryCharacters, MiscAction.removeUnnecessaryChars);


        // try to Close all Views
        if (! fileSession.confirmCloseAll()) { return false; }


        // Reached only after every view has agreed to close.
        getInstanceChecker().stopServer();

        return true;

    }

    protected void exitApplication() {
        System.exit(0);
    }


    public static InstanceChecker getInstanceChecker() {
        return instanceChecker;
    }


    /**
     * ResourceLoader is initialized first because the splash and the start-file icon load images
     * through it.
     */
    public static void main(String[] params) {

        ResourceLoader.init("talnovex.TalnoVex", "images/");

        Profiler.init();
        Profiler.verbose = false;
        Profiler.level = 4;

        Log.heading("TalnoVex started...");

        Profiler.start("main");
        Profiler.push();

        Profiler.mark("get classpath (=> installPath)");
            String classPath = System.getProperty("java.class.path");
            Log.println( "java.class.path = " +classPath );

            // Turning backslashes into slashes lets the same "/bin" search handle Windows class
            // paths.
            classPath = classPath.replace('\\','/');

            // Keeps everything up to and including the slash before "/bin".
            // "/opt/talnovex/bin/x.jar" gives "/opt/talnovex/". Without "/bin", or with it at index 0,
            // it cuts after the last slash. With no slash at all the result is "".
            int pos = classPath.indexOf("/bin");
            String installPath;
            if (pos >0) {
                installPath = classPath.substring(0, pos +1);
            } else {
                installPath = classPath.substring(0, classPath.lastIndexOf("/") +1);
            }

            History.appBase = installPath;
            Log.println( "appBase = "+History.appBase );

        Profiler.mark("parse parameters");

            // read parameters
            Vector parameterFiles = new Vector();
            // An int flag where 0 means Canci is skipped; only -nocanci changes it.
            int useCanci = 1;           // default is using canci
            boolean showSplash = true;  // default is show Splash
            // The single-instance check is off unless a -oneinstance argument appears.
            InstanceChecker.enabled = false;
            for (int i=0; i<params.length; i++) {

                String param = params[i];
                if (param.equals("-dt")) {
                    System.out.println("\n\n====== TalnoVex started: "+DateFormat.getDateTimeInstance().format(new Date())+" ======");
                } else if (param.equals("-nosplashscreen") || param.equals("-nss")) {
                    showSplash = false;
                } else if (param.equals("-nocanci")) { 
                    useCanci = 0;
                } else if (param.startsWith("-oneinstance")) {
                    InstanceChecker.enabled = true;
                    // known parameter: port?
                    if (param.length()>12) {
                        param = param.substring(12);
                        int port = Integer.parseInt(param);
                        Log.println("Using port: "+port);
                        InstanceChecker.port = port;
                    }
                } else if (param.equals("-jitload")) {
                    jitLoad = true;
                } else if (param.equals("-log")) {
                    // if programm starts with logfile
                    Log.enableLogFile();
                } else {
                    // Any other argument, including unknown dash options, is treated as a file
                    // name.
                    parameterFiles.add(param);
                }

            }//end for


        Profiler.mark("check for existing instance");
        // The window is built only when this returns false. Otherwise main just ends its
        // profiling.
        if (! InstanceChecker.notifyRunningInstance( parameterFiles )) {

            // show splashscreen
            splashScreen = null;
            if (showSplash) {
                Profiler.mark("show splashscreen");
                splashScreen = new SplashScreen(true, ResourceLoader.getImage("splashscreen.jpg"), VERSION);
            }


            Profiler.mark("new TalnoVex");
            Profiler.push();
            CanciJFrame talnovexFrame = new TalnoVex(parameterFiles);
            talnovexFrame.setTitle("TalnoVex V" + VERSION + " by Jan Muster");

            Profiler.mark("generate FrameShower");
            // The frame is shown on the event dispatch thread, and only after construction has
            // finished in main.
            EventQueue.invokeLater(new FrameShower(talnovexFrame));

            // start canci
            if (useCanci != 0) {
                Profiler.mark("start Canci");
                talnovexFrame.startCanci();
            }

            Profiler.pop();

        }

        // Closes the outer push from the start of main, then stops timing and prints the profile.
        Profiler.pop();
        Profiler.stop("end of main");
        Profiler.report();
    }


    /**
     * Makes the window visible and then closes the splash, so the splash stays up until the frame
     * appears.
     */
    private static class FrameShower implements Runnable {
        final Frame frame;
        public FrameShower(Frame frame) {
            this.frame = frame;
        }

        public void run()
        {
            frame.setVisible(true);
            SplashScreen.closeSplashScreen();
        }
    }

    public static void bringToFront() {
        // NORMAL is the inherited Frame state constant; setting it restores an iconified window
        // before it is raised.
        MainFrameHolder.getMainFrame().setExtendedState(NORMAL);
        MainFrameHolder.getMainFrame().toFront();
    }

}
