package talnovex;

import pritalia.common.History;
import pritalia.util.log.Log;
import pritalia.util.log.Profiler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import talnovex.action.FileAction;

/**
 * InstanceChecker
 * 
 * Checks for a running instance of TalnoVex.
 * If an instance is already running, new file strings are transferred to the
 * running instance.
 * The mechanism uses a Socket to send open-file commands to a server running in the
 * main-instance of TalnoVex.
 * An empty lock-file is used to check if an instance of the main-editor is active.
 */
public class InstanceChecker implements Runnable {

	/**
	 * If this attribute is false the InstanceChecker will do nothing and an empty
	 * lock-file won't be created.
	 */
	public static boolean enabled = true;

	/**
	 * Default port
	 */
	public static int port = 31415;

	/** Empty lock-file marking a running instance. */
	private static File lockFile() {
		// The port is part of the file name, so each port has its own lock-file and changing port
		// before start or notifyRunningInstance selects a different one.
		return new File(History.appBase+"lock" + port);
	}

	/** Command string OPENFILE */
	private static final String openFileCommand = "TalnoVex.OPENFILE";

	/** Command string NEWSTART */
	private static final String newStartCommand = "TalnoVex.NEWSTART";

	/** Reply string OK */
	private static final String okReply = "TalnoVex.OK";

	/** Reply string ERROR */
	private static final String errorReply = "TalnoVex.ERROR";

	/** Command string CLOSE */
	private static final String closeCommand = "TalnoVex.CLOSE";


	/** Reference to FileAction. */
	private FileAction fileAction;

	/**
	 * Constructor.
	 * 
	 * @param fileAction Reference to FileAction.
	 */
	public InstanceChecker(FileAction fileAction) {
		this.fileAction = fileAction;
	}

	/**
	 * Gets the interface of the localhost.
	 * 
	 * @return InetAddress of localhost;
	 *			null if localhost does not exist.
	 */
	private static InetAddress localhostAddress() {
		InetAddress address = null;
		try {
			address = InetAddress.getByName("localhost");
		} catch (UnknownHostException e) {
			Log.error("\'localhost\' not exists!", e);
			return null;
		}
		Log.println("localhost = "+address);
		return address;
	}

	/*
	*  ****************************************************************************
	*  ---------------- Methods of general usage (common client/server methods)	*
	*  ****************************************************************************
	*/

	/**
	 * Returns true if an instance of TalnoVex is already running. If during a try to open
	 * a new instance of TalnoVex, a server of a previous instance of TalnoVex is found, the 
	 * filenames of files to be loaded are transferred to this running instance and 
	 * true is returned.<br>
	 * Returns false if InstanceChecker is not enabled.
	 * 
	 * @param namesToOpen Vector of strings containing file names to be opened.
	 */
	public static boolean notifyRunningInstance(Vector namesToOpen) {
		if (!enabled) {
			return false;
		}

		Log.heading("Check for existing instance");
		Log.indent();

		Profiler.start();
		Profiler.mark("check for lock-file");
		Log.print("check for lock-file...");
		boolean result = false;

		// A missing lock-file means no socket is tried at all; a lock-file that no server answers
		// for is removed further down.
		boolean exists = lockFile().exists();
		if (!exists) {
			Profiler.stop();
			Log.println("not exists");
			Log.println("=> No instance of TalnoVex is running.");
			Log.unindent();
			return false;
		}
		Log.println("exists.");
		Log.println("=>Instance of TalnoVex is running.");

		Profiler.mark("getLocalHost");
		InetAddress localhost = localhostAddress();
		if (localhost == null) {
			// Without a resolvable localhost no connection is tried and false is returned, so the
			// caller starts a new instance.
			return false;
		}

		Socket socket = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			Profiler.mark("create Socket");
			Log.println("Creating Socket");
			socket = new Socket(localhost, port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			Profiler.mark("transmit files to open via Socket");

			// Send file names or NEWSTART command
			String sent = "";
			// Each file name goes right after the OPENFILE prefix with no separator, one command
			// per line; an empty vector sends a single NEWSTART instead.
			if (namesToOpen.size() > 0) {
				// Send open-file commands for all file names
				for (Enumeration e = namesToOpen.elements(); e.hasMoreElements();) {
					String name = (String)e.nextElement();
					sent = openFileCommand + name;
					Log.println("Client (sending) : " + sent);
					writer.write(sent + "\n");
				}
			} else {
				// SEND NEWSTART
				sent = newStartCommand;
				Log.println("Client (sending) : " + sent);
				writer.write(sent + "\n");
			}
			// The flush must come before readLine, or the commands could stay buffered while both
			// sides wait for each other; shutting the output tells the server the last line came.
			writer.flush();
			socket.shutdownOutput();
			String recv = reader.readLine();
			Log.println("Client (received): " + recv);
			// Any reply other than OK leaves result false.
			if (okReply.equals(recv)) {
				result = true;
			} else if (errorReply.equals(recv)) {
				result = false;
			}
		} catch (IOException e) {
			Log.println("IOException: Possibly no ServerSocket existing => no instance of TalnoVex loaded.");
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
		if (writer !=null) {
			try {
				writer.close();
			} catch (IOException e) {
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		Profiler.stop();
		// Clean up wrong lock files:
		if (!result && exists) {
			Log.println("Deleting lock-file");
			// Any outcome but OK, including a refused connection, treats the lock-file as stale,
			// so the next start does not try this server again.
			lockFile().delete();
		}

		Log.unindent();
		return result;
	}

	/**
	 * Creates the lock-file and starts the server thread of this instance of TalnoVex.
	 * In any case it returns a reference to the checker.<br>
	 * If InstanceChecker is not enabled, the server is not started.
	 * 
	 * @param fileAction Reference to the FileAction.
	 */
	public static InstanceChecker start(FileAction fileAction) {
		InstanceChecker instance = new InstanceChecker(fileAction);
		if (enabled) {
			File lock = lockFile();
			// make lockFile exist:
			try {
				// createNewFile leaves an existing file as it is; deleteOnExit removes it only on
				// a normal JVM exit, so a lock-file left after a crash is caught by
				// notifyRunningInstance.
				lock.createNewFile();
				lock.deleteOnExit();
			} catch (IOException e) {
				Log.error("IOException: Can't create lock-File!", e);
			}
			// The server thread is started even if the lock-file could not be created.
			new Thread(instance).start();
		}
		return instance;
	}

	
	/*
	********************************************************************************
	*  ---------------- Server methods														*
	********************************************************************************
	* (running in parallel to TalnoVex - GUI)											*
	*																				*
	*/

	/**
	 * Method of Runnable.<br>
	 * Runs the server.
	 */
	public void run() {
		runServer();
	}

	/**
	 * Server. Answers the commands of clients until a CLOSE command is received.
	 */
	private void runServer() {

		Log.heading("Starting server...");
		ServerSocket server = null;
		Socket socket = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		boolean stop = false;

		InetAddress localhost = localhostAddress();
		try {
			// Bound to the localhost interface only, with a backlog of 1 pending connection.
			server = new ServerSocket(port, 1, localhost);
		} catch (IOException e) {
			Log.error("Can't create ServerSocket", e);
			return;
		}

		do {
			try {
				// Each connection carries command lines until the client shuts its output, and
				// gets one reply line before the socket is closed.
				socket = server.accept();
				Log.heading("Processing incoming client-request");
				Log.indent();
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
				String recv;
				String sent;
				boolean ok = true;
				// A connection that sends no line at all is still answered with OK.
				while ( (recv = reader.readLine()) != null) {
					Log.println("Server (received) : " + recv);
					if (recv.startsWith(openFileCommand)) {
						talnovex.TalnoVex.bringToFront();
						// The file name is the rest of the line after the prefix, e.g.
						// "TalnoVex.OPENFILEa.txt" gives "a.txt".
						String filename = recv.substring(openFileCommand.length());
						Log.println("Server (open file): " + filename);
						try {
							// invokeAndWait runs the open on the event thread and blocks until it
							// is done, so the reply is only sent after the file was opened; a
							// failure is logged and still answered with OK.
							SwingUtilities.invokeAndWait(
								new Runnable() {
									public void run() {
										fileAction.openFile(new File(filename));
									}
								});
						} catch (Exception e) {
							Log.error("Open file via InstanceChecker", e);
						}
					} else if (recv.equals(newStartCommand)) {
						talnovex.TalnoVex.bringToFront();

					} else if (recv.equals(closeCommand)) {
						// The OK reply is still sent; then the loop ends and the ServerSocket is
						// closed.
						stop = true;

					} else {
						// Unknown commands get ERROR, and the server keeps accepting.
						ok = false;
					}
				}
				if (ok) {
					sent = okReply;
					Log.println("Server (sending) : " + sent);
					writer.write(sent + "\n");
				} else {
					sent = errorReply;
					Log.println("Server (sending) : " + sent);
					writer.write(sent + "\n");
				}
				writer.flush();

				socket.close();
				Log.unindent();
			} catch (IOException e) {
				Log.error("Cant create ServerSocket!", e);
				// Any IOException ends the loop, so the server does not accept further requests.
				stop = true;
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException ex) {
				}
			}
		} while (!stop);
		if (server != null) {
			try {
				server.close();
			} catch (IOException ex) {
			}
		}
		Log.heading("Server stopped!");
	}

	/*
	********************************************************************************
	*  ---------------- Client methods													*
	********************************************************************************
	*/


	/**
	 * Closes the server running on the local port.<br>
	 * Returns true if InstanceChecker is not enabled.
	 * 
	 * @return Boolean true if success.
	 */
	public boolean stopServer() {
		// With the checker disabled no server was started, so there is nothing to stop.
		if (!enabled) {
			return true;
		}

		Log.heading("Closing server...");
		Log.indent();
		boolean result = false;

		InetAddress localhost = localhostAddress();
		if (localhost == null) {
			return false;
		}

		Socket socket = null;
		BufferedReader reader = null;
		BufferedWriter writer = null;
		try {
			// Connects like any client; it closes whichever server listens on this port on
			// localhost.
			socket = new Socket(localhost, port);
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

			String sent = closeCommand;
			Log.println("Client (sending) : " + sent);
			writer.write(sent + "\n");
			writer.flush();
			socket.shutdownOutput();

			String recv = reader.readLine();
			Log.println("Client (received): " + recv);
			if (okReply.equals(recv)) {
				result = true;
			} else if (errorReply.equals(recv)) {
				result = false;
			}
		} catch (IOException e) {
			Log.error("IOException while trying to terminate ServerSocket", e);
		}
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException ex) {
			}
		}
		if (writer !=null) {
			try {
				writer.close();
			} catch (IOException ex) {
			}
		}
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ex) {
			}
		}
		Log.unindent();
		return result;
	}

}
