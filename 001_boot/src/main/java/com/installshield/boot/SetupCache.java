/*
 * Resolves the installer's on-disk layout (class home, engine version folders, extension jars and
 * per-product, per-version install data) from a few root paths fixed when an instance is built.
 * `createSetupCache` keeps one shared instance, and `getSetupCache` returns it.
 * `createTestSetupCache` builds instances that are not stored. Data lookups for a uuid/version
 * pair check explicit homes from `addInstallDataHome` first, then each registered search path in
 * order, then the default data path. The `assembly.dat` and `resource.map` file names are appended
 * to whichever home that lookup picks.
 */
package com.installshield.boot;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SetupCache {
	/**
	 * Shared instance; it stays null until the first `createSetupCache` call sets it.
	 */
	private static SetupCache setupCache = null;

	/**
	 * The default assembly search path sub-directory of the external home.
	 */
	public static final String DEFAULT_ASSEMBLY_SEARCH_PATH = "assemblies";

	/**
	 * The name of the sub-directory of the install centralLocation that 
	 * serves as the class home.
	 */
	public static final String REL_CLASS_HOME_PATH = "classes";

	/**
	 * The name of the sub-directory of the install centralLocation that 
	 * contains the engine versions sub-directories.
	 */
	public static final String REL_ENGINE_PATH = "engine";

	/**
	 * The name of the jar file to be used as the engine kernel jar file.
	 */
	public static final String ENGINE_JAR_NAME = "engine.jar";

	/**
	 * The name of the sub-directory of the engine that contains the 
	 * engine extensions.
	 */
	public static final String REL_EXTENSION_PATH = "ext";

	/**
	 * The name of the sub-directory of the install dataLocation that 
	 * contains the product and version sub-directories.
	 */
	public static final String REL_DATA_PATH = "data";

	/**
	 * The name of the assembly data file.
	 */
	public static final String INSTALL_DATA_FILE = "assembly.dat";

	/**
	 * The name of the resource map file.
	 */
	public static final String RESOURCE_MAP_FILE = "resource.map";

	private String centralLocation;
	/**
	 * Derived once at construction as centralLocation joined with "classes", then normalized.
	 */
	private String classHomePath;
	private String engineVersion;
	private String mediaHome;
	private String archive;
	private String externalHome;
	private String dataLocation;
	/**
	 * Derived once at construction as dataLocation joined with "data"; it is the last fallback in
	 * data-home lookups.
	 */
	private String installDataPath;

	/**
	 * Maps "uuid;version" keys to normalized directories; these explicit homes beat every search
	 * path.
	 */
	private Hashtable dataHomes = new Hashtable();
	/**
	 * Normalized, duplicate-free search roots, tried in the order they were added.
	 */
	private Vector searchPaths = new Vector();
    
	/**
	 * Scans exactly two levels below the path, as <path>/<product>/<version>/assembly.dat, and
	 * keeps only entries that are existing regular files. A missing or non-directory path yields
	 * an empty array, never null.
	 */
	public static String [] availableInstallDataFiles(String path) {
		Vector vRet = new Vector();
		String normalizedPath = CoreFileUtils.normalizeFileName(path);
		File dataPath = new File(normalizedPath);
		if (dataPath.exists() && dataPath.isDirectory()) {
			String [] productIDs = dataPath.list();
			// `File.list()` returns null on an I/O error, so a failed listing is treated as empty
			// rather than throwing.
			for (int i = 0; productIDs != null && i < productIDs.length; i++) {
				String productDirPath = CoreFileUtils.createFileName(normalizedPath, productIDs[i]);
				File productPath = new File(productDirPath);
				if (productPath.isDirectory()) {
					String [] versions = productPath.list();
					for (int j = 0; versions != null && j < versions.length; j++) {
						String installDataPath = CoreFileUtils.createFileName(
							CoreFileUtils.createFileName(productDirPath, versions[j]),
							INSTALL_DATA_FILE
						);
						File installDataFile = new File(installDataPath);
						if (installDataFile.exists() && installDataFile.isFile()) {
							vRet.addElement(installDataPath);
						}
					}
				}
			}
		}

		String [] availableData = new String[vRet.size()];
		vRet.copyInto(availableData);
		return availableData;
	}
	
	/**
	 * Each call builds a fresh instance that is never stored, so `getSetupCache` is unaffected.
	 */
	public static SetupCache createTestSetupCache(String centralLocation,
												  String dataLocation,
												  String engineVersion,
												  String mediaHome,
												  String archive,
												  String externalHome) {

		return constructSetupCache(centralLocation, dataLocation, engineVersion, 
			mediaHome, archive, externalHome);
	}

	/**
	 * Copies the roots and precomputes classHomePath and installDataPath; no paths are checked for
	 * existence here.
	 */
	private static SetupCache constructSetupCache(String centralLocation,
												  String dataLocation,
												  String engineVersion,
												  String mediaHome,
												  String archive,
												  String externalHome) {

		SetupCache cache = new SetupCache();
		cache.centralLocation = centralLocation;
		cache.classHomePath = CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(centralLocation, REL_CLASS_HOME_PATH)
		);
		cache.engineVersion = engineVersion;
		cache.mediaHome = mediaHome;
		cache.archive = archive;
		cache.externalHome = externalHome;

		cache.dataLocation = dataLocation;
		cache.installDataPath = CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(dataLocation, REL_DATA_PATH)
		);

		return cache;
	}

	
	public static SetupCache createSetupCache(String centralLocation,
											  String dataLocation,
											  String engineVersion,
											  String mediaHome,
											  String archive,
											  String externalHome) {

		// The first call wins; arguments passed on later calls are ignored and the existing
		// instance is returned.
		if (setupCache == null) {
			setupCache = constructSetupCache(centralLocation, dataLocation, engineVersion, mediaHome, archive, externalHome);
		}

		return setupCache;
	}

	/**
	 * Returns null until `createSetupCache` has run.
	 */
	public static SetupCache getSetupCache() {
		return setupCache;
	}

	public String getCentralLocationPath() {
		return centralLocation;
	}

	public String getClassHomePath() {
		return classHomePath;
	}

	public String getEngineBasePath() {
		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(centralLocation, REL_ENGINE_PATH)
		);
	}

	public String getEngineVersion() {
		return engineVersion;
	}

	private String getRelativeEngineHome() {
		// Joined with "/", so engineVersion "5.0" gives "engine/5.0"; the absolute getters pass
		// this through createFileName and normalizeFileName.
		return REL_ENGINE_PATH + "/" + engineVersion;
	}

	public String getEngineHome() {
		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(centralLocation, getRelativeEngineHome())
		);
	}

	/**
	 * The engine-relative path plus the jar name, for example "engine/5.0/engine.jar".
	 */
	public String getRelativeEngineJar() {
		return REL_ENGINE_PATH + "/" + engineVersion + "/" + ENGINE_JAR_NAME;
	}

	public String getEngineJar() {
		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(centralLocation, getRelativeEngineJar())
		);
	}

	public String getRelativeEngineExtensionHome() {
		return REL_ENGINE_PATH + "/" + engineVersion + "/" + REL_EXTENSION_PATH;
	}

	public String getEngineExtensionHome() {
		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(centralLocation, getRelativeEngineExtensionHome())
		);
	}

	/**
	 * jarName is appended under the "ext" folder of the current engine version.
	 */
	public String getEngineExtensionJar(String jarName) {
		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(getEngineExtensionHome(), jarName)
		);
	}

	public String getMediaHome() {
		return mediaHome;
	}

	public String getExternalHome() {
		return externalHome;
	}

	/**
	 * Only builds the path; it is not added to searchPaths, so lookups ignore it unless it is
	 * registered with `addInstallDataSearchPath`.
	 */
	public String getDefaultInstallDataSearchPath() {
		return CoreFileUtils.createFileName(externalHome, DEFAULT_ASSEMBLY_SEARCH_PATH);
	}

	public String getArchive() {
		return archive;
	}
	
	public String getDataLocationPath() {
		return dataLocation;
	}

	public String getInstallDataHome() {
		return installDataPath;
	}

	/**
	 * Rejects null or blank arguments and a home that does not exist. A later call with the same
	 * uuid and version replaces the earlier home.
	 */
	public void addInstallDataHome(String uuid, String version, String dataHome) {
		if (uuid == null || uuid.trim().length() == 0) {
			throw new IllegalArgumentException("uuid cannot be null or empty string");
		}

		if (version == null || version.trim().length() == 0) {
			throw new IllegalArgumentException("version cannot be null or empty string");
		}

		if (dataHome == null || dataHome.trim().length() == 0) {
			throw new IllegalArgumentException("data home cannot be null or empty string");
		}
		
		String normalizedDataHome = CoreFileUtils.normalizeFileName(dataHome);
		File dataPath = new File(normalizedDataHome);
		if (!dataPath.exists()) {
			throw new IllegalArgumentException("invalid data home: \"" + normalizedDataHome + "\" does not exist");
		}
		
		// For uuid "abc" and version "1.0" the key is "abc;1.0".
		String key = createHomeKey(uuid, version);
		dataHomes.put(key, normalizedDataHome);
	}
	
	public void addInstallDataSearchPath(String searchPath) {
		if (searchPath == null || searchPath.trim().length() == 0) {
			throw new IllegalArgumentException("data search path cannot be null or empty string");
		}
		
		String normalizedSearchPath = CoreFileUtils.normalizeFileName(searchPath);
		File dataSearchPath = new File(normalizedSearchPath);
		if (!dataSearchPath.exists()) {
			throw new IllegalArgumentException("invalid data search path: \"" + normalizedSearchPath + "\" does not exist");
		}
		
		// Compared after normalization, so two spellings that normalize to the same path are
		// stored once.
		if (!searchPaths.contains(normalizedSearchPath)) {
			searchPaths.addElement(normalizedSearchPath);
		}
	}
	
	private String createHomeKey(String uuid, String version) {
		// Adding the char ';' to a String concatenates it as text, giving "uuid;version".
		return uuid + ';' + version;
	}
	
	public String getInstallDataHome(String uuid, String version) {
		if (uuid == null || uuid.trim().length() == 0) {
			throw new IllegalArgumentException("uuid cannot be null or empty string");
		}
		
		if (version == null || version.trim().length() == 0) {
			throw new IllegalArgumentException("version cannot be null or empty string");
		}
		
		return getInstallDataHomeInternal(uuid, version);
	}

	/**
	 * Does no argument checks; every public caller validates uuid and version before calling it.
	 */
	private String getInstallDataHomeInternal(String uuid, String version) {
		String key = createHomeKey(uuid, version);
		String setupDataHome = (String)dataHomes.get(key);
		if (setupDataHome != null) {
			return CoreFileUtils.normalizeFileName(setupDataHome);
		}
		
		// first existing directory among the search paths wins, else the default data path
		String instDataHome = null;
		Enumeration e = searchPaths.elements();
		// Stops at the first search root whose <root>/<uuid>/<version> exists as a directory;
		// roots that don't match are reset to null so the loop continues.
		while (instDataHome == null && e.hasMoreElements()) {
			instDataHome = constructInstallDataPath(uuid, version, (String)e.nextElement());
			File path = new File(instDataHome);
			if (!path.exists() || !path.isDirectory()) {
				instDataHome = null;
			}
		}
		// The default path is returned even when it does not exist, so this method never returns
		// null.
		if (instDataHome == null) {
			instDataHome = constructInstallDataPath(uuid, version, installDataPath);
		}
		
		return instDataHome;
	}
	
	private String constructInstallDataPath(String uuid, String version, String prefix) {
		// Builds prefix/uuid/version. For prefix "/d/data", uuid "abc" and version "1.0", this is
		// "/d/data/abc/1.0" before normalization.
		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(prefix, uuid + '/' + version)
		);
	}

	public String getInstallDataFileName(String uuid, String version) {
		if (uuid == null || uuid.trim().length() == 0) {
			throw new IllegalArgumentException("uuid cannot be null or empty string");
		}

		if (version == null || version.trim().length() == 0) {
			throw new IllegalArgumentException("version cannot be null or empty string");
		}
		
		// The file name is returned whether or not the file exists; use `isInstallDataAvailable`
		// to check.
		String installDHome = getInstallDataHomeInternal(uuid, version);

		return CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(installDHome, INSTALL_DATA_FILE)
		);
	}

	public String getResourceMapFileName(String uuid, String version) {
		if (uuid == null || uuid.trim().length() == 0) {
			throw new IllegalArgumentException("uuid cannot be null or empty string");
		}

		if (version == null || version.trim().length() == 0) {
			throw new IllegalArgumentException("version cannot be null or empty string");
		}
		
		String installDHome = getInstallDataHomeInternal(uuid, version);

		String mapFile = CoreFileUtils.normalizeFileName(
			CoreFileUtils.createFileName(installDHome, RESOURCE_MAP_FILE)
		);
		if (mapFile != null) {
			File resourceMap = new File(mapFile);	
			// Returns null when the map is missing or not a regular file, unlike
			// `getInstallDataFileName`.
			if (!resourceMap.exists() || !resourceMap.isFile()) {
				mapFile = null;
			}		
		}
		
		return mapFile;
	}
	
	public boolean isInstallDataAvailable(String uuid, String version) {
		// Inherits that method's IllegalArgumentException for null or blank uuid or version.
		String instDataFileName = getInstallDataFileName(uuid, version);
		File instDataFile = new File(instDataFileName);

		// Checks existence only, so a directory named `assembly.dat` would also count as
		// available.
		return instDataFile.exists();
	}
}
