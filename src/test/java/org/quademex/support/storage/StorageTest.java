/*
 * Exercises LocalStorage and SeedStorage. LocalStorage hands each put object to a Store bean on
 * background workers and keeps it as a numbered file under the temporary folder's data directory.
 * SeedStorage keeps a number or a date in a named file. Each test wires a storage through start,
 * feeds it objects or pre-written files, polls the Store's lists with waitFor, calls destroy, and
 * then checks what was persisted, what failed and which files remain.
 */
package org.quademex.support.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Test bean that records successes and failures in thread-safe lists, since the storage's
	 * workers call it from other threads; broken makes every persist throw and delay slows each
	 * one down.
	 */
	static class Store implements LocalStoragePersistBeanFailedSupport<String> {
		final List<String> persisted = new CopyOnWriteArrayList<String>();
		final List<String> failed = new CopyOnWriteArrayList<String>();
		boolean broken;
		long delay;

		/**
		 * Throwing here drives the storage's retry and failure path; the sleep keeps items in
		 * flight while later ones arrive.
		 */
		public void persist(String obj) {
			if (broken) {
				throw new IllegalStateException("store down");
			}
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			persisted.add(obj);
		}

		public void persistOnFailed(String obj) {
			failed.add(obj);
		}
	}

	/**
	 * The setters must run before afterPropertiesSet, which starts the storage against root/data.
	 */
	private LocalStorage<String> start(LocalStorage<String> storage, Store store) throws Exception {
		storage.setFileRoot(folder.getRoot());
		storage.setFolderPath("data");
		storage.setPersistBean(store);
		storage.afterPropertiesSet();
		return storage;
	}

	/**
	 * Writes raw UTF-8 bytes under root/data, as a file left from an earlier run would be; mkdirs
	 * lets this run before any storage has created the folder.
	 */
	private File write(String name, String text) throws Exception {
		File dir = new File(folder.getRoot(), "data");
		dir.mkdirs();
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return file;
	}

	/**
	 * Polls every 100 ms for at most 150 rounds, about 15 seconds, and returns quietly on timeout
	 * so the following assertions report the shortfall.
	 */
	private static void waitFor(List<?> list, int size) throws InterruptedException {
		for (int i = 0; i < 150 && list.size() < size; i++) {
			Thread.sleep(100);
		}
	}

	private List<String> files() {
		return Arrays.asList(new File(folder.getRoot(), "data").list());
	}

	@Test
	public void putPersistsOnAWorkerAndDeletesTheFile() throws Exception {
		Store store = new Store();
		LocalStorage<String> storage = start(new LocalStorage<String>(), store);
		storage.put("one");
		storage.put("two");
		waitFor(store.persisted, 2);
		storage.destroy();
		assertEquals(2, store.persisted.size());
		assertTrue(store.persisted.containsAll(Arrays.asList("one", "two")));
		// An empty folder shows each file was removed once its object persisted.
		assertEquals(0, files().size());
	}

	@Test
	public void leftFilesAreReplayedAtStartAndUnreadableOnesMarkedFailed() throws Exception {
		write("000000007", "left in text\nhéllo 世界");
		Store store = new Store();
		// No waitFor here: the assertion relies on the startup replay of left files having
		// finished by the time destroy returns.
		start(new LocalStorage<String>(true), store).destroy();
		assertEquals(Arrays.asList("left in text\nhéllo 世界"), store.persisted);
		assertEquals(0, files().size());

		write("000000008", "not a serialized object");
		start(new LocalStorage<String>(), new Store()).destroy();
		// Content that cannot be read back is renamed with a .failed suffix rather than deleted.
		assertEquals(Arrays.asList("000000008.failed"), files());
	}

	@Test
	public void newFilesDoNotTakeTheNamesOfLeftFiles() throws Exception {
		write("000000001", "old1");
		write("000000002", "old2");
		Store store = new Store();
		// The 300 ms delay keeps the old files in work while new ones are put, so a reused name
		// would overwrite an old file and lose one of the four values.
		store.delay = 300;
		LocalStorage<String> storage = new LocalStorage<String>(true, true, 1);
		storage.setAsyncPersistWhenStartup(true);
		start(storage, store);
		storage.put("new1");
		storage.put("new2");
		waitFor(store.persisted, 4);
		storage.destroy();
		List<String> persisted = new ArrayList<String>(store.persisted);
		Collections.sort(persisted);
		assertEquals(Arrays.asList("new1", "new2", "old1", "old2"), persisted);
	}

	@Test
	public void leftFilesWithEqualTimesReplayInNameOrder() throws Exception {
		List<String> sent = new ArrayList<String>();
		for (int i : new int[] { 3, 1, 8, 5, 2, 7, 4, 6 }) {
			// All files share one modified time, so only the name can decide replay order, which
			// must come out 1 to 8 despite the scrambled write order.
			write("00000000" + i, "r" + i).setLastModified(1500000000000L);
		}
		for (int i = 1; i <= 8; i++) {
			sent.add("r" + i);
		}
		Store store = new Store();
		start(new LocalStorage<String>(true, true, 1), store).destroy();
		assertEquals(sent, store.persisted);
	}

	@Test
	public void orderedModeKeepsOrder() throws Exception {
		Store store = new Store();
		// The test expects all 30 items to be persisted in put order under these settings.
		LocalStorage<String> storage = start(new LocalStorage<String>(false, true, 1), store);
		List<String> sent = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			sent.add("item " + i);
			storage.put("item " + i);
		}
		waitFor(store.persisted, sent.size());
		storage.destroy();
		assertEquals(sent, store.persisted);
	}

	@Test
	public void exhaustedRetriesCallPersistOnFailedAndTheListener() throws Exception {
		Store store = new Store();
		store.broken = true;
		LocalStorage<String> storage = new LocalStorage<String>();
		// With one retry, a broken store gives up quickly, well inside waitFor's limit.
		storage.setMaxRetry(1);
		start(storage, store);
		final List<Object> told = new CopyOnWriteArrayList<Object>();
		storage.put("lost", "context", new LocalStoragePersistListener<String, String>() {
			public void onFailed(String obj, String file, String context, Throwable error) {
				told.addAll(Arrays.asList(obj, new File(file).getName(), context, error.getMessage()));
			}
		});
		// The listener adds all four values in a single call.
		waitFor(told, 4);
		storage.destroy();
		assertEquals(Arrays.asList("lost"), store.failed);
		assertEquals(Arrays.asList("lost", "000000001", "context", "store down"), told);
		// The file of an object that was given up on stays on disk under its first number.
		assertEquals(Arrays.asList("000000001"), files());
	}

	@Test
	public void seedKeepsItsValueAcrossInstances() throws Exception {
		SeedStorage seed = seed();
		// A fresh root with no seed file reads as 0 and null.
		assertEquals(0L, seed.readLong());
		assertNull(seed.readDateTime());
		seed.writeLong(1234567890123L);
		// Each check reads through a new seed() instance, so the values must come from the file
		// and not from memory.
		assertEquals(1234567890123L, seed().readLong());
		Date now = new Date();
		seed.writeDateTime(now);
		assertEquals(now, seed().readDateTime());
		seed.writeInt(42);
		assertEquals(42, seed().readInt());
	}

	/**
	 * Every call builds a SeedStorage over the same root and file name, so all instances share one
	 * seed file.
	 */
	private SeedStorage seed() throws Exception {
		SeedStorage seed = new SeedStorage();
		seed.setFileRoot(folder.getRoot());
		seed.setSeedFileName("ticket");
		seed.afterPropertiesSet();
		return seed;
	}
}
