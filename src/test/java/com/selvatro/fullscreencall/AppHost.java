/*
 * Helpers the tests share. waitFor polls a condition for a bounded time while draining the
 * Robolectric main looper. The folder helpers only write files: category pictures copied from one
 * sample JPEG, and gzipped location databases; a test then hands the folder to ContentServer.
 * confirm presses the positive button of the latest AlertDialog.
 */
package com.selvatro.fullscreencall;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.robolectric.shadows.ShadowAlertDialog;

/** What the tests share: waiting for the app's background work, server folders, dialogs. */
public class AppHost {
	/**
	 * Resolved from the stubs.dir system property, so that property must be set for picture() to
	 * find its sample JPEG.
	 */
	static final File SAMPLE = new File(System.getProperty("stubs.dir"), "sample");

	/** Runs the main looper until the condition holds, as the app's threads report back. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds. Each round idles the main looper so that
		// results posted from background threads get delivered.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle and check after the loop, so a condition met in the final round still
		// passes and a real timeout fails with "timed out".
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** A new, empty data folder for the content server. */
	public static File serverFolder() throws IOException {
		return Files.createTempDirectory("server").toFile();
	}

	/** Puts a picture (a small red JPEG) at that path. */
	public static File picture(File file) throws IOException {
		file.getParentFile().mkdirs();
		// Files.copy without options fails if the target already exists, so each path can be used
		// only once per folder.
		Files.copy(new File(SAMPLE, "categories/卡通/cartoon_red.jpg").toPath(), file.toPath());
		return file;
	}

	/** Adds a category with that many pictures (name_01.jpg ...) to a server folder. */
	public static void category(File server, String name, int pictures) throws IOException {
		for (int i = 1; i <= pictures; i++) {
			// For name "cat" and 2 pictures this writes categories/cat/cat_01.jpg and
			// categories/cat/cat_02.jpg.
			picture(new File(server, String.format("categories/%s/%s_%02d.jpg", name, name, i)));
		}
	}

	/** Adds a location database ("key carrier location" records) to a server folder. */
	public static void database(File server, String version, String records) throws IOException {
		// The version becomes the file name, for example db/20130601.txt, and the records are
		// stored as gzip-compressed UTF-8 text.
		File db = new File(server, "db/" + version + ".txt");
		db.getParentFile().mkdirs();
		try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(db))) {
			out.write(records.getBytes("UTF-8"));
		}
	}

	/** Presses OK on the dialog shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling after the click runs whatever the button's handler posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
