/*
 * Drives a real arcade sketch through PApplet.runSketch against a temporary games folder, then
 * checks its public fields. Each test builds folders with game(), calls start(), and may send keys
 * with press(). The tests never call draw() directly: they poll frameCount until enough frames
 * pass. stop() disposes the sketch after each test. Launched games are shell scripts that append
 * their name to the runs file, so its lines record which game ran and how often.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.event.KeyEvent;

public class ArcadeTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * JUnit makes a new test instance per method, so each test gets its own sketch.
	 */
	arcade sketch = new arcade();

	// games/<name>/ with an info text, maybe a 4x3 screenshot, and an executable that
	// adds its name to the file "runs" each time it is run.
	File game(String name, boolean screenshot) throws Exception {
		File folder = new File(dir.getRoot(), "games/" + name);
		folder.mkdirs();
		File exe = new File(folder, name + ".app");
		// The runs path is single-quoted and appended with >>, so two launches would leave two
		// lines.
		Files.writeString(exe.toPath(), "#!/bin/sh\necho " + name + " >> '" + runs() + "'\n");
		exe.setExecutable(true);
		Files.writeString(new File(folder, "info.txt").toPath(), name + " title\nline one\nline two\n");
		if (screenshot) {
			ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "shot.png"));
		}
		return folder;
	}

	File runs() {
		return new File(dir.getRoot(), "runs");
	}

	void start() throws Exception {
		// --sketch-path points the sketch at the temporary root, where it finds games/; two frames
		// let setup and a first draw finish.
		PApplet.runSketch(new String[] { "--sketch-path=" + dir.getRoot(), "arcade" }, sketch);
		frames(2);
	}

	// Waits for n more frames; draw() stops counting them once it throws.
	void frames(int n) throws Exception {
		int end = sketch.frameCount + n;
		// t caps the wait at 1000 polls of 20 ms, about 20 seconds, before failing.
		for (int t = 0; sketch.frameCount < end; t++) {
			assertTrue("draw() stopped", t < 1000);
			Thread.sleep(20);
		}
	}

	void press(int key, int keyCode) throws Exception {
		// The event is posted, not handled at once, so two frames pass before any assert.
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) key, keyCode));
		frames(2);
	}

	@After
	public void stop() {
		sketch.dispose();
	}

	@Test
	public void listsEachGameFolder() throws Exception {
		// Only the folders pong and tetris may count; the crash handler, dotfiles and notes.txt
		// must add no entry.
		new File(game("pong", true), "UnityCrashHandler64.app").createNewFile();
		game("tetris", true);
		new File(dir.getRoot(), "games/.DS_Store").createNewFile();
		new File(dir.getRoot(), "games/._pong").createNewFile();
		new File(dir.getRoot(), "games/notes.txt").createNewFile();
		start();
		assertEquals(2, sketch.gamesCount);
		// Folder order is not assumed; with two games, pong at index 1 puts tetris at 0.
		int pong = Arrays.asList(sketch.gameFolders).indexOf("pong"), tetris = 1 - pong;
		assertEquals("pong title", sketch.gameTitles[pong]);
		// The title line is split off, leaving its newline at the start of the description and
		// dropping the trailing one.
		assertEquals("\nline one\nline two", sketch.gameDescriptions[pong]);
		assertEquals("pong.app", sketch.gameFiles[pong]);
		assertEquals("tetris.app", sketch.gameFiles[tetris]);
		assertEquals(4, sketch.gameImages[tetris].width);
	}

	@Test
	public void runsWithNoGamesFolder() throws Exception {
		start();
		assertEquals(0, sketch.gamesCount);
		press(PApplet.CODED, PApplet.UP);
		// Keys with zero games must not throw; frames(5) fails if draw() stops.
		press(PApplet.ENTER, PApplet.ENTER);
		frames(5);
	}

	@Test
	public void gameWithoutScreenshotOrInfoShowsTheDefaults() throws Exception {
		new File(game("pong", false), "info.txt").delete();
		start();
		assertNotNull(sketch.defaultImage);
		assertSame(sketch.defaultImage, sketch.gameImages[0]);
		assertEquals("pong", sketch.gameTitles[0]);
		frames(5);
	}

	@Test
	public void selectionWrapsAround() throws Exception {
		game("a", true);
		game("b", true);
		game("c", true);
		start();
		press(PApplet.CODED, PApplet.UP);
		// Starting at 0 of three, UP wraps to 2; here 's' moves like UP and 'w' like DOWN.
		assertEquals(2, sketch.selectedGame);
		press(PApplet.CODED, PApplet.DOWN);
		assertEquals(0, sketch.selectedGame);
		press('s', 'S');
		assertEquals(2, sketch.selectedGame);
		press('w', 'W');
		assertEquals(0, sketch.selectedGame);
	}

	@Test
	public void launchRunsTheSelectedGameOnce() throws Exception {
		game("a", true);
		game("b", true);
		start();
		press(PApplet.CODED, PApplet.DOWN);
		press(PApplet.ENTER, PApplet.ENTER);
		press(PApplet.ENTER, PApplet.ENTER);
		// Waits up to about 5 seconds for the first run, then 500 ms more so a second launch would
		// show.
		for (int t = 0; !runs().exists() && t < 250; t++) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		assertEquals(List.of(sketch.gameFolders[1]), Files.readAllLines(runs().toPath()));
	}

	@Test
	public void escapeDoesNotExit() throws Exception {
		start();
		// frames(5) also proves drawing continues after ESC.
		press(PApplet.ESC, PApplet.ESC);
		assertFalse(sketch.exitCalled());
		frames(5);
	}
}
