/*
 * Static file helpers for the storage layer: they make sure directories and files exist, write a
 * byte buffer to a path, read a file back as UTF-8 text or as one Java-serialized object, and
 * delete or rename files by path. readFile hands text reads to readFileToString. Both readers
 * return null when the file is missing and wrap every other I/O failure in a RuntimeException.
 * Delete and rename only log a warning when they fail, so callers never see an error from them.
 * write is the only instance method; the rest are static.
 */
package org.quademex.support.storage;

import com.google.common.base.Charsets;
import com.google.common.io.Files;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

import org.quademex.core.util.ResourceUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class Utils {
	private static final Logger log=LoggerFactory.getLogger(Utils.class);
	/**
	 * 确保目录以分隔符 结尾
	 * @param directory
	 * @return
	 */
	public static String directoryPath(String directory) {
		// Example on Unix: "/data" becomes "/data/", while "/data/" comes back unchanged. A null
		// argument throws NullPointerException from endsWith.
		return directory.endsWith(File.separator) ? directory : new StringBuilder(
				directory).append(File.separator).toString();
	}

	/**
	 * 检查目标目录
	 * @param directory
	 * @throws IOException
	 */
	public static void checkDirectory(File directory) throws IOException {
		// An existing path must be a writable directory. A missing one is created together with
		// its parents. Every failure surfaces as an IOException rather than a boolean.
		if (directory.exists()) {
			if (!directory.isDirectory()) {
				throw new IOException(
						directory + "' exists but is not a directory");
			}
			
			if (!directory.canWrite()) {
				throw new IOException("Directory '" + directory
						+ "' cannot be written to");
			}
		} else {
			if (!directory.mkdirs()) {
				throw new IOException("Directory '" + directory
						+ "' could not be created");
			}
			log.info("auto create directory: " + directory);
		}
	}
	/**
	 * 确保文件被创建
	 * @param file
	 * @throws IOException
	 */
	public static void checkFile(File file) throws IOException {
		// Any existing path returns at once, even a directory. Only a failed creation throws.
		if(file.exists()){
			return;
		}
		if (!file.createNewFile()) {
			throw new IOException("create file failed, "+file.getAbsolutePath());
		}
		
	}

	/**
	 * 将字节流写入文件
	 * @param stream
	 * @param fileFullPath
	 * @throws IOException
	 */
	protected void write(ByteArrayOutputStream stream, String fileFullPath)
			throws IOException {
		FileOutputStream out = null;
		try {
			// FileOutputStream truncates an existing file. The finally block closes it even when
			// writeTo fails. The success log is reached only when no exception was thrown.
			out = new FileOutputStream(fileFullPath);
			stream.writeTo(out);
			stream.flush();
		} finally {
			ResourceUtils.closeResource(out);
		}
		log.info("write file success! file: {} ", fileFullPath);

	}

	/**
	 * 读取文件并且反序列化
	 * @param fileFullPath
	 * @param isText
	 * @return
	 */
	public static <T> T readFile(String fileFullPath,boolean isText) {
		// In text mode a String is returned as T, so a caller expecting another type gets a
		// ClassCastException where it assigns the result.
		if(isText) return (T) readFileToString(fileFullPath);
		ObjectInputStream ois = null;
		FileInputStream file = null;
		try {
			file = new FileInputStream(fileFullPath);
			ois = new ObjectInputStream(file);
			// Only the first object in the stream is read.
			Object obj = ois.readObject();
			return (T) obj;
		} catch (FileNotFoundException e) {
			log.warn("file already processed, file: {}",fileFullPath);
			return null;
		} catch (IOException e) {
			throw new RuntimeException("read file failed", e);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("class not found!", e);
		}finally{
			 ResourceUtils.closeResource(ois);
			 // The file stream is closed on its own because ois stays null if the
			 // ObjectInputStream constructor fails while reading the stream header.
			 ResourceUtils.closeResource(file);
		}
	}
	/**
	 * 将读取的文件字符串返回
	 * @param fileFullPath
	 * @return
	 */
	public static String readFileToString(String fileFullPath){
		try{
			// The whole file is read as UTF-8, the charset writeStringToFile uses.
			return Files.asCharSource(new File(fileFullPath), Charsets.UTF_8).read();
		}catch (FileNotFoundException e) {
			log.warn("file already processed, file: {}",fileFullPath);
			return null;
		} catch (IOException e) {
			throw new RuntimeException("read file failed", e);
		}
	}
	/**
	 * 删除文件
	 * @param fileFullPath
	 */
	public static void deleteFile(String fileFullPath) {
		File file = new File(fileFullPath);
		// A missing file is skipped silently, and a failed delete is only logged.
		if (file.exists()) {
			if (!file.delete()) {
				log.warn("delete from failed, {}", fileFullPath);
			}
		}
	}

	/**
	 * 重命名文件
	 * @param fileFullPath
	 * @param extension
	 */
	public static void renameFile(String fileFullPath, String extension) {
		File file = new File(fileFullPath);
		if (file.exists()) {
			// The extension is appended to the whole path as given, so it must carry its own dot:
			// "a.dat" with ".bak" becomes "a.dat.bak".
			String newpath=fileFullPath+extension;
			if(!file.renameTo(new File(newpath))){
				log.warn("rename file failed, from {} to {}", fileFullPath,newpath);
			}
		}

	}

}
