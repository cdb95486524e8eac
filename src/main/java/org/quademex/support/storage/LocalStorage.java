/*
 * Keeps objects on local disk until a pluggable persistBean has stored them. put writes each
 * object to a numbered file, then queues a task that calls the persistBean, retrying every 5
 * seconds, and deletes the file only after success. Files left behind are replayed when the next
 * instance starts. afterPropertiesSet must run before put, because it sets fullPath, which every
 * file name starts with, and the executor the tasks run on.
 */
package org.quademex.support.storage;

import com.google.common.base.Charsets;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.quademex.core.tool.ThreadPool;
import org.quademex.core.tool.TryFreeTask;
import org.quademex.core.util.CollectionUtils;
import org.quademex.core.util.ResourceUtils;
import org.quademex.core.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;

public class LocalStorage<T extends Serializable> extends Utils implements InitializingBean, DisposableBean {
	
	protected final Logger log = LoggerFactory.getLogger(getClass());
	
	/**
	 * Shared by all instances in the JVM, so instances without a folderPath get distinct default
	 * folders such as storage_01 and storage_02.
	 */
	private static final AtomicInteger folderCounter = new AtomicInteger(0);
	private final AtomicLong fileCounter = new AtomicLong(0);
	private static final long RetryDelay = TimeUnit.SECONDS.toMillis(5);
	private static final int RetryUntilSuccess = 9999;
	/**
	 * With the 5 second delay, the default 360 attempts span about 30 minutes before a task gives
	 * up, and 9999 attempts span about 13.9 hours.
	 */
	private static final int RetryDefault = 360;
	private static final int WorkerDefault = Runtime.getRuntime().availableProcessors();
	
	private File fileRoot;
	private String folderPath;
	
	private boolean asyncPersistWhenStartup = false;
	private boolean isOrdered;
	private boolean isText = false;
	private int maxRetry = RetryDefault;
	private int worker = WorkerDefault;
	protected String fullPath = null; //完整的本地路径, 为fileRoot + folderPath的组合
	
	protected LocalStoragePersistBean persistBean;
	
	private ExecutorService executor = null;
	
	
	public LocalStorage() {
		
	}
	
	public LocalStorage(boolean isText) {
		this.isText = isText;
	}
	
	/**
	 * retry goes through setMaxRetry, so it is clamped the same way as the setter's input.
	 */
	public LocalStorage(boolean isText, boolean isOrdered, int retry) {
		this.isText = isText;
		this.isOrdered = isOrdered;
		setMaxRetry(retry);
	}
	
	public LocalStorage(boolean isText, boolean isOrdered, int retry, int workerCount) {
		this.isText = isText;
		this.isOrdered = isOrdered;
		this.worker = workerCount;
		setMaxRetry(retry);
	}
	
	/**
	 * 添加待持久化对象
	 * @param obj
	 */
	public void put(T obj) {
		// The file is written on the calling thread before the task is queued, so the object
		// survives a restart even if the task never runs. Write errors reach the caller as
		// RuntimeException.
		String file = writeFile(obj);
		persist(obj, file, null, null);
	}
	
	/**
	 * listener.onFailed runs on the worker thread only when doPersist returns an error, and it
	 * receives context unchanged.
	 */
	public <C> void put(T obj, C context, LocalStoragePersistListener<T, C> listener) {
		String file = writeFile(obj);
		persist(obj, file, context, listener);
	}
	
	public void afterPropertiesSet() throws Exception {
		processFilePath();
		// For a folder named storage_01, threads are named storage_01Persist-0,
		// storage_01Persist-1 and so on.
		String threadGroup = folderPath + "Persist-%d";
		ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat(threadGroup).build();
		
		// Ordered mode uses a single thread, so objects are stored in the order put queued them.
		// Otherwise, with 8 processors and the default worker count, the pool has 4 core and 8
		// maximum threads and an unbounded queue.
		if(isOrdered) {
			executor = Executors.newSingleThreadExecutor(threadFactory);
		} else {
			int corePoolSize = worker / 2;
			int maximumPoolSize = worker;
			executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 
					60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);
		}
		// Replays leftover files before the bean is used. In the default synchronous mode this
		// blocks startup until each file is stored or its retries run out.
		scanAndPersist(true);
	}

	/**
	 * shutdown lets queued tasks finish but does not wait for them.
	 */
	public void destroy() throws Exception {
		if(executor != null) {
			executor.shutdown();
		}
	}
	
	/**
	 * Replayed files carry no object and no listener, so doPersist reads each one from disk and
	 * any failure is only logged.
	 */
	private void scanAndPersist(boolean startup) {
		List<String> files = scan(fullPath);
		if(CollectionUtils.isEmpty(files)) {
			return;
		}
		
		for(String f : files) {
			if(startup) {
				log.debug("found file and persist: {}", f);
			}
			
			if(asyncPersistWhenStartup) {
				persist(null, f, null, null);
			} else {
				doPersist(null, f);
			}
		}
	}
	
	protected <C> void persist(final T obj, final String file, 
			final C context, final LocalStoragePersistListener<T, C> listener) {
		
		Runnable task = new TryFreeTask() {
			@Override
			public void call() {
				Exception e = doPersist(obj, file);
				if (e != null && listener != null) {
					listener.onFailed(obj, file, context, e);
				}
			}
		};
		
		// Until afterPropertiesSet creates the executor, tasks go to the shared ThreadPool
		// instead.
		if(executor != null) {
			executor.execute(task);
		} else {
			ThreadPool.getInstance().addTask(task);
		}
		
	}
	
	/**
	 * Returns null on success or when the file reads back as null, and otherwise the last error.
	 * After retries run out, the file stays on disk for the next startup. Errors outside the retry
	 * loop, including a failed read or an interrupt during the sleep, rename the file with a
	 * ".failed" suffix, which the scan filter skips.
	 */
	private Exception doPersist(final T obj, String file) {
		try {
			@SuppressWarnings("unchecked")
			T objToPersist = (T) (obj != null ? obj : readFile(file, isText));
			if(objToPersist == null) {
				return null;
			}
			
			int i = 1;
			Exception ex = null;
			while (i <= maxRetry) {
				try {
					persistBean.persist(objToPersist);
					// Deleting only after persist succeeds keeps the file as the record of work
					// not yet stored.
					deleteFile(file);
					return null;
				} catch (Exception e) {
					ex = e;
					log.error("persist failed! " + i + " times, retry " 
							+ (RetryDelay / 1000) + " seconds later. file: " + file, e);
					Thread.sleep(RetryDelay);
					i++;
				}
			}
			
			// retries exhausted without success, hand over to the failure handler if supported
			if(persistBean instanceof LocalStoragePersistBeanFailedSupport) {
				log.error("persist failed, will try on failed. file: " + file);
				@SuppressWarnings("unchecked")
				LocalStoragePersistBeanFailedSupport<T> bean = (LocalStoragePersistBeanFailedSupport<T>) persistBean;
				try {
					bean.persistOnFailed(objToPersist);
				} catch (Exception e) {
					log.error("persist failed, exception occur when try on failed. file: " + file, e);
				}
			} 
			
			return ex;
		} catch (Exception e) {
			log.error("persist failed then rename! file: " + file, e);
			renameFile(file, ".failed");
			return e;
		}
	}
	
	/** 
	 * file directory will be like this:
	 * {fileRoot}/  (default: {user.dir}/local_storage/)
	 * {fileRoot}/{folderPath}/
	 */
	private void processFilePath() throws Exception {
		if (fileRoot == null) {
			String defaultDir = directoryPath(System.getProperty("user.dir")) 
									+ directoryPath("local_storage");
			fileRoot = new File(defaultDir);
		}
		checkDirectory(fileRoot);
		if (StringUtils.isEmpty(folderPath)) {
			// For example, the third unnamed instance in the JVM gets storage_03, and past 99 the
			// name grows to three digits, such as storage_100.
			folderPath = "storage_" + String.format("%02d", folderCounter.incrementAndGet());
		}
		String directory = directoryPath(fileRoot.getAbsolutePath()) + directoryPath(folderPath);
		checkDirectory(new File(directory));
		log.info("persist file to file path: " + directory);
		fullPath = directory;
	}
	
	protected List<String> scan(String directory) {
		return scan(directory, new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				// Numbered data files have no dot in their names, so they pass, while files
				// renamed with ".failed" are left out.
				if(name.indexOf('.') < 0) {
					return true;
				}
				return false;
			}
		});
	}
	
	protected List<String> scan(String directory, FilenameFilter filter) {
		List<File> filelist = scanInternal(directory, filter);
		List<String> list = new ArrayList<String>(filelist.size());
		for(File f : filelist) {
			list.add(f.getAbsolutePath());
		}
		return list;
	}
	
	private List<File> scanInternal(String directory, FilenameFilter filter) {
		File root = new File(directory);
		File[] files = root.listFiles(filter);
		
		if(CollectionUtils.isEmpty(files)) {
			return Collections.emptyList();
		}
		
		List<File> filelist = Arrays.asList(files);
		// Files are ordered oldest first by modification time so replay follows write order. Files
		// with equal times are ordered by their zero-padded names.
		Collections.sort(filelist, new Comparator<File>(){
			@Override
			public int compare(File o1, File o2) {
				long d1 = o1.lastModified();
				long d2 = o2.lastModified();
				return (d1 < d2 ? -1 : (d1 == d2 ? o1.getName().compareTo(o2.getName()) : 1));
			}
		});
		
		return filelist;
	}
	
	/**
	 * A non-String object on a text instance turns isText off for good, so later writes are
	 * serialized and later replays read files as serialized objects.
	 */
	protected String writeFile(T obj) {
		if(isText) {
			if(obj instanceof String) {
				return writeStringToFile((String) obj);
			}
			isText = false;
		}
		
		ByteArrayOutputStream bos = null;
		ObjectOutputStream oos = null;
		try {
			bos = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			return write(bos);
		} catch (IOException e) {
			throw new RuntimeException("write file failed", e);
		} finally {
			ResourceUtils.closeResource(oos);
			ResourceUtils.closeResource(bos);
		}
	}
	
	protected String writeStringToFile(String txt) {
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream();
			// Text is stored as raw UTF-8 bytes, with no serialization header.
			bos.write(txt.getBytes(Charsets.UTF_8));
			return write(bos);
		} catch (IOException e) {
			throw new RuntimeException("write file failed", e);
		} finally {
			ResourceUtils.closeResource(bos);
		}
	}
	
	private final NumberFormat fileSeedFormatShort = new DecimalFormat("000000000");
	
	private final NumberFormat fileSeedFormatLong = new DecimalFormat("0000000000000000000");
	
	private static final long fileSeedRange = 999999999L;
	
	protected String write(ByteArrayOutputStream stream) throws IOException {
		String filepath;
		do {
			long index = fileCounter.incrementAndGet();
			// Names are padded to 9 digits, for example 000000042. From 999999999 onward they are
			// padded to 19. The counter restarts at each launch, so names of files already in the
			// folder are skipped.
			NumberFormat format = (index < fileSeedRange ? fileSeedFormatShort : fileSeedFormatLong);
			String fileName;
			// DecimalFormat is not thread-safe, and put() may be called from several threads.
			synchronized (format) {
				fileName = format.format(index);
			}
			filepath = fullPath + fileName;
		} while (new File(filepath).exists());
		write(stream, filepath);
		return filepath;
	}

	public void setFileRoot(File fileRoot) {
		this.fileRoot = fileRoot;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public void setPersistBean(LocalStoragePersistBean persistBean) {
		this.persistBean = persistBean;
	}

	public void setAsyncPersistWhenStartup(boolean asyncPersistWhenStartup) {
		this.asyncPersistWhenStartup = asyncPersistWhenStartup;
	}

	public void setWorker(int worker) {
		this.worker = worker;
	}

	public void setOrdered(boolean isOrdered) {
		this.isOrdered = isOrdered;
	}

	public void setText(boolean isText) {
		this.isText = isText;
	}

	/**
	 * -1 means retry until success, capped at 9999 attempts. Other values above 9999 or at most 0
	 * fall back to 360, so 0 and 10000 both give 360, while 5 stays 5.
	 */
	public void setMaxRetry(int maxRetry) {
		if(maxRetry == -1) {
			this.maxRetry = RetryUntilSuccess;
		} else if(maxRetry > RetryUntilSuccess || maxRetry <= 0) {
			this.maxRetry = RetryDefault;
		} else {
			this.maxRetry = maxRetry;
		}
	}

}
