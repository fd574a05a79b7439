/*
 * A full-screen Processing launcher for games. setup scans the games folder once and fills
 * parallel arrays, indexed by folder position, with each game's executable, title, description and
 * image. draw paints the list and the selected game's details from those arrays. keyPressed moves
 * selectedGame and starts the chosen executable through launch. The launching flag and the
 * cooldown time block repeat launches until draw sees that the cooldown has passed.
 */
import java.io.File;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

public class arcade extends PApplet {

	// Launcher
	PFont font, listFont, titleFont;
	File path;
	String gameFolders[], gameFiles[], gameTitles[], gameDescriptions[];
	PImage gameImages[], defaultImage;
	/**
	 * Each key char is matched by indexOf, so space and the listed digits and letters, in either
	 * case, launch the game, as ENTER and RETURN also do.
	 */
	String defaultDescription = "Press Button 1 to play", enterKeys = " 12456789ZzXxCcVvBb",
			prevKeys = "SsDd", nextKeys = "WwAa";
	/**
	 * Time in millis at which a launch counts as finished; draw then clears launching.
	 */
	int cooldown = 0;
	int selectedGame = 0, gamesCount = 0;
	String title = "Game Design at Northfield College", error = "No Games Installed",
			description = "";

	/**
	 * These are the defaults off Windows; setup swaps in .exe and a backslash on Windows.
	 */
	String suffix = ".app", separator = "/", dbFile;
	boolean launching = false;

	public void setup() {
		noCursor();
		if (platform == WINDOWS) {
			suffix = ".exe";
			separator = "\\";
		}

		font = createFont("fonts/pixelmix.ttf", 20);
		titleFont = createFont("fonts/ka1.ttf", 64);
		listFont = createFont("fonts/8-BIT WONDER.TTF", 32);
		path = new File(sketchPath("games"));
		defaultImage = loadImage("screenshot.png");

		String gamesRaw[] = path.list();
		// a missing games folder means no games are installed
		if (gamesRaw == null) {
			gamesRaw = new String[0];
		}
		gameFolders = new String[0];

		println("game folders raw: " + gamesRaw.length);
		// roll through the folders, skipping .DS_Store, thumbs and ._ entries
		// and plain files, and add the rest to the folder list
		for (int i = 0; i < gamesRaw.length; i++) {

			// These are substring tests, so any folder whose name merely contains "thumbs" or "._"
			// is skipped too.
			if (gamesRaw[i].indexOf(".DS_Store") == -1 && gamesRaw[i].indexOf("thumbs") == -1
					&& gamesRaw[i].indexOf("._") == -1 && new File(path + separator + gamesRaw[i]).isDirectory()) {
				gamesCount++;
				gameFolders = append(gameFolders, gamesRaw[i]);
			}
		}
		// This overwrites the running count with the same number, the folder list's length.
		gamesCount = gameFolders.length;

		println("game folders: " + gameFolders.length);
		println("gamesCount: " + gamesCount);

		gameFiles = new String[gamesCount];
		gameTitles = new String[gamesCount];
		gameDescriptions = new String[gamesCount];
		gameImages = new PImage[gamesCount];

		for (int i = 0; i < gamesCount; i++) {
			String folderName = gameFolders[i];
			File folder = new File(path + separator + folderName);
			String files[] = folder.list();
			println(i + ". " + folderName);

			// Pick out the executable, the info text (title and description)
			// and the screenshot from each game folder.
			gameImages[i] = defaultImage; // kept where the folder holds no screenshot
			gameTitles[i] = folderName; // kept where it holds no info text
			gameDescriptions[i] = defaultDescription;

			// A later match in listing order overwrites an earlier one, so the last executable,
			// text file or image found wins.
			for (int f = 0; f < files.length; f++) {
				if (files[f].endsWith(suffix) && ! files[f].contains("UnityCrashHandler")) {
					gameFiles[i] = files[f];
				} else if (files[f].endsWith(".txt")) {
					String loadedInfo[] = loadStrings(new File(path + separator + folderName + separator + files[f]));
					if (loadedInfo.length > 0)
						gameTitles[i] = loadedInfo[0];
					// The first line of the text is the title and the lines after it form the
					// description, each prefixed with a newline; a one-line file leaves the
					// description empty.
					gameDescriptions[i] = "";
					for (int d = 1; d < loadedInfo.length; d++) {
						gameDescriptions[i] += "\n" + loadedInfo[d];
					}
				}else if (files[f].endsWith(".png") || files[f].endsWith(".PNG") || files[f].endsWith(".jpg") || files[f].endsWith(".JPG")) {

					gameImages[i] = loadImage(path + separator + folderName + separator + files[f]);
				}

			}
		}
		
		//Post results for debugging
		println("Game Titles");
		printArray(gameTitles);

	}

	public void draw() {

		noCursor();

		background(255, 0, 0);

		fill(255);

		textAlign(CENTER, TOP);

		if (launching && millis() > cooldown) {
			launching = false;
		}

		textFont(titleFont);
		
		text(title, width / 2, 20);

		textAlign(LEFT, TOP);
		textFont(listFont);
		if (gamesCount < 1) {
			text(error, 100, 120, 800, 800);
			return;
		}

		textFont(font);
		text("Select a Game", 10, 120);
		textFont(listFont);
		for (int i = 0; i < gamesCount; i++) {

			String token = "";
			if (i == selectedGame) {
				fill(0);
				token = " ";
			} else {
				fill(255);
			}

			// Rows step down by 1.5 times the font ascent from y=180. The selected row gets a
			// leading space as well as black fill.
			text(token + gameTitles[i], 10, 180 + i * (textAscent() * 1.5f));

		}
		fill(0);
		text(gameTitles[selectedGame], 800, 120);

		image(gameImages[selectedGame], 800, 180, 800, 450);
		textFont(font);
		text(gameDescriptions[selectedGame], 800, 640, 800, 450);

	}
	
	public void updateGameInfo(){
		
		noCursor();
		
		
		
		// Clearing launching here lets a launch key work right after a selection change, without
		// waiting out the cooldown.
		launching = false;
		
	}

	public void keyPressed() {

		// shut off ESC keys
		if (key == ESC) {
			// Zeroing key stops Processing from quitting the sketch on ESC.
			key = 0;
		}

		// change selected game
		if (keyCode == UP || keyCode == LEFT || prevKeys.indexOf(key) >= 0) {
			selectedGame--;
			// Wraps the selection around: going up from the first game selects the last.
			if (selectedGame < 0)
				selectedGame = gamesCount - 1;
			
			updateGameInfo();
		}
		if (keyCode == DOWN || keyCode == RIGHT || nextKeys.indexOf(key) >= 0) {
			selectedGame++;
			if (selectedGame >= gamesCount)
				selectedGame = 0;
			
			updateGameInfo();
		}

		// Launch the selected game
		if ((key == ENTER || key == RETURN || enterKeys.indexOf(key) >= 0) && !launching && gamesCount > 0
				&& gameFiles[selectedGame] != null) {
			// The condition above needs gameFiles to be set, so folders without a matching
			// executable are listed but never launched.
			launching = true;
			// The one second guard against a held or repeated launch key starting the game twice.
			cooldown = millis() + 1000;
			String fileToLaunch = path + separator + gameFolders[selectedGame] + separator
					+ gameFiles[selectedGame];
			println("Attempting to launch " + fileToLaunch);
			launch(fileToLaunch);
		}

	}

	public void settings() {
		// The fixed coordinates in draw, such as the detail column at x=800 that is 800 wide,
		// assume this 1920x1080 window.
		size(1920, 1080);
	}

	static public void main(String[] passedArgs) {
		String[] appletArgs = new String[] { "arcade" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}

}
