/*
 * Keeps one small value, a number or a timestamp, in a text file so that it survives restarts.
 * afterPropertiesSet must run first, because it picks the file, by default {user.dir}/seed/seed_N.
 * Until then, reads throw and writes only log an error. Each write replaces the whole file, and
 * read returns what the last write left there.
 */
package org.quademex.support.storage;

import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.quademex.core.util.DateUtils;
import org.quademex.core.util.ResourceUtils;
import org.quademex.core.util.StringUtils;
import org.quademex.core.util.TypeConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

public class SeedStorage extends Utils implements InitializingBean {
	
	private static final Logger logger = LoggerFactory.getLogger(SeedStorage.class);
	
	private File fileRoot;
	private String seedFileName;
	
	/**
	 * Shared across instances, so unnamed instances in one JVM get seed_1, seed_2 and so on.
	 */
	private static final AtomicInteger fileCounter = new AtomicInteger(0);
	
	private File seedFile;
	
	/**
	 * Parses the file text, passing 0L to the converter as its fallback value.
	 */
	public long readLong() {
		return TypeConverter.toLong(read(), 0L);
	}
	
	public void writeLong(long val) {
		write(String.valueOf(val));
	}
	
	public int readInt() {
		return TypeConverter.toInt(read(), 0);
	}
	
	public void writeInt(int val) {
		write(String.valueOf(val));
	}
	
	/**
	 * The pattern holds an 8-digit date, a literal T, the time down to milliseconds and a zone
	 * name, the same pattern writeDateTime uses.
	 */
	public Date readDateTime() {
		return DateUtils.parseDate(read(), new String[]{"yyyyMMdd'T'HHmmssSSSzzz"});
	}
	
	public void writeDateTime(Date date) {
		write(DateUtils.formatDate(date, "yyyyMMdd'T'HHmmssSSSzzz"));
	}
	
	public String read() {
		FileInputStream in = null;
		try {
			in = new FileInputStream(seedFile);
			// A single read of at most 64 bytes, so longer content is cut off. The number and date
			// forms fit well within that.
			byte[] buff = new byte[64];
			int r = in.read(buff);
			if(r <= 0) {	// no character read, return null
				return null;
			}
			return new String(buff, 0, r, Charsets.UTF_8);
		} catch (Exception e) {
			throw new RuntimeException("read seed file failed", e);
		} finally {
			ResourceUtils.closeResource(in);
		}
	}
	
	public void write(String content) {
		FileOutputStream out = null;
		try {
			byte[] buff = content.getBytes(Charsets.UTF_8);
			// Opening without append truncates the file, so the new value replaces the old one.
			out = new FileOutputStream(seedFile);
			out.write(buff);
			out.flush();
		} catch (Exception e) {
			// Write failures are logged and swallowed, while read throws. A write that fails after
			// the file is opened leaves the file truncated.
			logger.error("write ticket to file failed", e);
		} finally {
			ResourceUtils.closeResource(out);
		}
	}
	
	public void afterPropertiesSet() throws Exception {
		processFilePath();
	}
	
	private void processFilePath() throws Exception {
		if (fileRoot == null) {
			String defaultDir = directoryPath(System.getProperty("user.dir")) 
									+ directoryPath("seed");
			fileRoot = new File(defaultDir);
		}
		checkDirectory(fileRoot);
		if (StringUtils.isEmpty(seedFileName)) {
			seedFileName = String.format("seed_%d", fileCounter.incrementAndGet());
		}
		
		String fullFilePath = directoryPath(fileRoot.getAbsolutePath()) + seedFileName;
		File file = new File(fullFilePath);
		checkFile(file);
		logger.info("persist seed file path: " + file);
		seedFile = file;
	}

	public void setFileRoot(File fileRoot) {
		this.fileRoot = fileRoot;
	}

	public void setSeedFileName(String seedFileName) {
		this.seedFileName = seedFileName;
	}
	
}
