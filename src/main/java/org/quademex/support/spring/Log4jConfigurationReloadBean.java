/*
 * Finds a log4j XML configuration file when Spring initializes the bean and registers it with the
 * shared FileWatcher so that edits reload logging. initialize picks the file in priority order: an
 * existing log4jFile, then the log4jFilePath string, then a log4j.xml resource looked up relative
 * to this class. log4jFilePath ends up holding the path that addFileWatcher watches and
 * configurationChanged reloads. When no file is found, a message is printed and nothing is
 * watched.
 */
package org.quademex.support.spring;

import java.io.File;
import java.net.URI;
import java.net.URL;

import org.apache.log4j.xml.DOMConfigurator;
import org.quademex.core.tool.FileWatcher;
import org.quademex.core.tool.filemonitor.FileListener;
import org.quademex.core.tool.filemonitor.FileObserver;
import org.quademex.core.util.ResourceUtils;
import org.quademex.core.util.StringUtils;
import org.springframework.beans.factory.InitializingBean;

public class Log4jConfigurationReloadBean implements InitializingBean {

	private String log4jFilePath;

	private File log4jFile;

	@Override
	public void afterPropertiesSet() throws Exception {
		initialize();
	}

	/**
	 * Re-applies the whole XML through DOMConfigurator on each create or change event, so levels
	 * edited in the file take effect without a restart.
	 */
	private void configurationChanged() {
		System.out.println("Log4j configuration file changed. Reloading logging levels !!");
		DOMConfigurator.configure(log4jFilePath);
	}

	private void initialize() {
		// A log4jFile that is set but does not exist falls through to the path and resource
		// branches instead of stopping here.
		if (log4jFile != null && log4jFile.exists()) {
			log4jFilePath = log4jFile.getAbsolutePath();
		} else if (StringUtils.notEmpty(log4jFilePath)) {
			// 绝对路径
			File file = new File(log4jFilePath);
			// When the file exists, log4jFilePath is kept exactly as configured rather than made
			// absolute.
			if (file == null || !file.exists()) {
				System.out.println("Log4j configuration file not found!");
				return;
			}
		} else {
			// 相对路径
			URL fullPathURL = ResourceUtils.getResourceURL("log4j.xml", getClass());
			// Without a log4j.xml resource the method returns silently, printing nothing.
			if (fullPathURL == null) {
				return;
			}
			// URL.getFile keeps any percent-encoding, so the path is decoded before the exists
			// check; a path with spaces is then found and watched.
			String filePath = URI.create(fullPathURL.getFile()).getPath();
			File file = new File(filePath);
			if (file == null || !file.exists()) {
				System.out.println("Log4j configuration file not found!");
				return;
			}
			log4jFilePath = file.getAbsolutePath();
		}

		System.out.println(new StringBuilder("Log4j configuration file: ").append(log4jFilePath).toString());
		addFileWatcher();
	}

	// 监控Log4j配置文件变更
	private void addFileWatcher() {
		File file = new File(log4jFilePath);
		if (file != null && file.exists()) {
			FileObserver observer = new FileObserver(file).addListener(new FileListener() {
				private static final long serialVersionUID = -5789636428197715346L;

				// Deletion is ignored, so the last loaded configuration stays in effect until the
				// file is recreated, which fires onCreate and reloads it.
				@Override
				public void onDelete(File file) {
				}

				@Override
				public void onCreate(File file) {
					configurationChanged();
				}

				@Override
				public void onChange(File file) {
					configurationChanged();
				}
			});
			FileWatcher.getInstance().addObserver(observer);
		} else {
			System.out.println("Log4j configuration file not found!");
		}
	}

	public void setLog4jFilePath(String log4jFilePath) {
		this.log4jFilePath = log4jFilePath;
	}

	public void setLog4jFile(File log4jFile) {
		this.log4jFile = log4jFile;
	}

}
