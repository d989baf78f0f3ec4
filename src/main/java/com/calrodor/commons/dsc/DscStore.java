/*
 * Keeps byte arrays under string keys, stored as Base64 text in an XML properties file, in a
 * single enum instance. On first use, initialize finds the file by trying a system-property
 * override, then the user home, then the current directory. The Properties field caches the file
 * and is reread when the file's timestamp moves past lastModified. Writes go through setEntry and
 * save, which merge the file from disk before overwriting it, keeping only the last changed key
 * from memory. Public methods are synchronized, and the private helpers run only under that lock.
 */
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public enum DscStore {

	INSTANCE;


	private static final Log LOG = LogFactory.getLog(DscStore.class);

	private enum Location {
		SYS_PROP,
		USER_HOME,
		CURRENT_DIR
	}


	static final String currentDirProperty = new ObfuscatedString(
		  new long[] { 8886364684689116751L, 2817372343209238952L }).toString();

	static final String fileName = new ObfuscatedString(
		  new long[] { 6344305969392853112L, -1051772998092295862L, -149205877098145915L, -2452868493739815597L }).toString();

	static final String subDirName = new ObfuscatedString(
		  new long[] { 8095339531827530596L, -8976484902807755271L }).toString();

	static final String userHomeProperty = new ObfuscatedString(
		  new long[] { 4232417364053071195L, 9177560781332717052L, -2098913670238060496L }).toString();

	static final String overrideProperty = new ObfuscatedString(
		  new long[] { 7231142117511487392L, -2676468885666485645L, 4628716965340855126L, 5103831860567711225L, 2054929458369904524L }).toString();

	static final String charsetName = new ObfuscatedString(
		  new long[] { 4036925976263055256L, 8279379126363854712L }).toString();

	static final String EMPTY = "";


	/**
	 * In-memory copy of the store file; each value is the Base64 text of the stored bytes.
	 */
	private Properties properties = new Properties();

	/**
	 * Key of the most recent setEntry call; save reapplies its in-memory value after merging the
	 * file from disk.
	 */
	private String lastKey;

	private File file;

	/**
	 * Set only after a location has been found; while it is false, each public accessor runs
	 * initialize again.
	 */
	private boolean initialized;

	private Location location;

	/**
	 * File timestamp at the last successful read; 0 forces the next reloadIfModified to read the
	 * file.
	 */
	private long lastModified;



	/**
	 * Makes the next access search for the file again; location and lastKey are left as they were.
	 */
	synchronized void reset() {
		initialized = false;
		properties = new Properties();
		file = null;
		lastModified = 0;
	}


	private void initialize() {


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				  new long[] { 4842862318064078581L, -116678614571998177L, -430588431157008020L, -577183810552197059L, -6959803383519016410L, -86010979001499984L }).toString(),
				  String.valueOf(System.identityHashCode(this)),
				  getClass().getClassLoader().toString()));
		}


		// the store file is looked up by system property, then in the user home, then in the current directory
		if (!tryOverride() && !tryUserHome() && !tryCurrentDir()) {
			// Reached only when the user home and current directory both failed; tryOverride
			// throws rather than returning false when its file cannot be loaded, so a broken
			// override never falls back to the other locations.
			throw new DscException(Messages.getMessage(new ObfuscatedString(new long[] { 5678222657308629562L, -6297575204678188188L, 7606820318798587540L, -2350688017968957237L, -362299195148394177L,
				  8857656976907549609L, 8286906187685078398L }).toString()));
		}

		// Set only on success, so a failed search is retried on the next call.
		initialized = true;


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				  new long[] { 4852589515713242473L, -3684165268213968196L, 4440523135763905559L, -5018462059974713743L, 1229647978368414075L, 5669068111926206294L }).toString(),
				  location));
		}


		if (DscSettings.isVerbose()) {
			System.out.println(Messages.format(new ObfuscatedString(
				  new long[] { 258023487940179245L, -6494820037582059979L, -2613212560079719067L, -4631616544188387581L, -5596596362462710898L, -8596723356898166656L,
					-7439694736866928170L }).toString(),
				  file));
		}
	}


	private boolean tryOverride() {


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { -2247527572612535458L, 9182151838365505829L, -3820152947573024066L, -5990159867582488399L, 4272659834836344206L, 6365505288376085859L }).toString()));
		}

		// Returns false only when the override property is unset or blank; an I/O failure becomes
		// a DscException.
		String fileName = System.getProperty(overrideProperty, null);
		if (StringUtils.isBlank(fileName)) {

			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { 3459157652522414031L, 7291891246979450928L, 8666761468314098132L, 6051286101675588937L, -4609824085566840364L, 6923862405186027555L, 7958193223658622670L }).toString()));
			}
			return false;
		}

		try {

			loadFile(fileName);


			location = Location.SYS_PROP;
			return true;
		}
		catch (IOException ex) {
			// Drops any partial content read before the failure.
			properties.clear();
			throw new DscException(ex);
		}
	}


	/**
	 * Binds the store to fileName and fills properties from it; a missing or zero-length file is
	 * first written from the current properties so it exists in XML form before being read back.
	 */
	private void loadFile(String fileName) throws IOException {


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				  new long[] { -2664147269330520657L, 350885983398503424L, -6313377533052580196L, -7057526396507244354L, -7621786048463646054L, 1959410469258580920L, 6043379342434364727L }).toString(),
				  fileName));
		}


		file = new File(fileName);


		// Throws IOException when the directory cannot be created, which the calling try method
		// treats as a failure of that location.
		FileUtils.forceMkdir(file.getParentFile());


		if (file.exists() && !isFileEmpty()) {

			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { 3226590159706586982L, 8288693852566140762L, 6680507455636847620L, 2286656563949903198L, -4986777311066689293L, -5043420124932553519L, 6880619315784793189L, -7583569404827359018L }).toString()));
			}
			reloadIfModified();
		} else {


			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { 5149277854114706627L, -1242758720811517674L, -5280800823087958325L, -2989242001433296174L, 5572159524594143380L, 8351078402718355731L }).toString()));
			}
			// save writes the current properties, which are empty on a fresh start, and
			// reloadIfModified then reads the file back and records its timestamp.
			save();
			reloadIfModified();
		}


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				new long[] { -3754025970893523961L, 7946978726188974621L, -5194339474557534950L, -1392516101244592584L, -3374796303977622858L, 5050498398576299491L }).toString(),
				  properties.keySet()));
		}
	}


	private boolean isFileEmpty() throws IOException {
		FileInputStream inputStream = null;
		try {
			inputStream = FileUtils.openInputStream(file);
			// Reads the whole file just to test its length; only a file of zero bytes counts as
			// empty.
			return IOUtils.toByteArray(inputStream).length == 0;
		}
		finally {
			IOUtils.closeQuietly(inputStream);
		}
	}


	String getUserHomePath() {
		String homeDirPath = System.getProperty(userHomeProperty, null);
		// Builds the directory named by userHomeProperty, then subDirName, then fileName, joined
		// with the platform separator.
		return new File(homeDirPath).getAbsolutePath() + File.separator + subDirName + File.separator + fileName;
	}


	private boolean tryUserHome() {


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { -5726570367734333424L, -6827301949999619260L, -4916190868439496552L, -4097005912316137397L, 2315320027998642954L, -1235343604495317355L, 7978584794046932223L }).toString()));
		}

		String fileName = getUserHomePath();

		try {

			loadFile(fileName);


			location = Location.USER_HOME;
			return true;
		}
		catch (IOException ex) {
			// Not fatal: properties is cleared and initialize goes on to the current directory.
			properties.clear();
			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { 3169277231827570780L, 5485054628703632654L, 2536713190438029605L, 5645850443246946084L, 7723100760169659215L, 3371346440650794669L, -105561520322844550L }).toString()), ex);
			}
			return false;
		}
	}


	String getCurrentDirPath() {
		String curDir = System.getProperty(currentDirProperty, null);
		// Unlike the user-home path there is no subdirectory; the file sits directly in the
		// directory named by currentDirProperty.
		return new File(curDir).getAbsolutePath() + File.separator + fileName;
	}


	private boolean tryCurrentDir() {


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { -5733055734315551504L, -7979211027134448283L, -8189993456444837399L, 5928793438652654150L, -6360250667824044217L, 486955282078366476L }).toString()));
		}

		String fileName = getCurrentDirPath();

		try {

			loadFile(fileName);


			location = Location.CURRENT_DIR;
			return true;
		}
		catch (IOException ex) {
			properties.clear();
			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { 409288084043880782L, 3627285272869869875L, -6037383255686157574L, 4231676714924744563L, -2287189613050779875L, 7283547330611419738L, 9087061700369364877L }).toString()), ex);
			}
			return false;
		}
	}


	private synchronized void save() throws IOException {
		FileOutputStream outputStream = null;
		try {


			// Keep the in-memory value of the last changed key, because the reload below replaces
			// the whole property set.
			String prevEnt = null;
			if (lastKey != null) {
				prevEnt = properties.getProperty(lastKey);
			}


			// merge with changes made to the file by others, keeping the value of the last changed key
			if (file.exists() && !isFileEmpty()) {


				reloadIfModified();


				// Example: memory holds a=1 and lastKey b was just set to 2, while disk now holds
				// a=9. The reload gives a=9 without b, b=2 is put back, and a=9, b=2 is written. A
				// removed lastKey is removed again instead.
				if (lastKey != null) {
					if (prevEnt != null) {
						properties.setProperty(lastKey, prevEnt);
					}
					else {
						properties.remove(lastKey);
					}
				}
			}


			// Rewrites the whole file; lastModified is not updated here, so the next
			// reloadIfModified reads this write back.
			outputStream = FileUtils.openOutputStream(file);
			properties.storeToXML(outputStream, EMPTY, charsetName);
		}
		finally {
			IOUtils.closeQuietly(outputStream);
		}
	}

	/**
	 * Only the public path that refreshes from disk after initialization; getEntry and
	 * getAllEntries read the cache as it stands.
	 */
	public synchronized void load() throws IOException {

		if (!initialized) {
			initialize();
		}

		reloadIfModified();
	}

	private void reloadIfModified() throws IOException {

		// Example: a stored 1000 and a file time of 1000 skip the read, while a file time of 2000
		// rereads it; file must already be set by loadFile.
		if (file.lastModified() <= lastModified) {

			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(Messages.getMessage(new ObfuscatedString(new long[] { -1584082936443930886L, 4003186821992617899L, -4084248250606142209L, -4694445600008943859L, -8967553417482489740L, 5177361794330170547L, 5043183971990784110L, 6130139509635554246L }).toString()));
			}
			return;
		}


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				new long[] { 6080555797453109596L, 6582257464456721109L, -6716804094293306219L, 3810518863045109853L, -4140136035973667715L, -6942102128063151418L }).toString(),
				  file));
		}

		FileInputStream inputStream = null;
		try {
			inputStream = FileUtils.openInputStream(file);
			// Clearing first makes the file the only source, so keys deleted on disk vanish from
			// memory; if loadFromXML fails, properties stays empty and lastModified is not
			// advanced, so a later call retries.
			properties.clear();
			properties.loadFromXML(inputStream);
			lastModified = file.lastModified();
		}
		finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	/**
	 * Null bytes delete the key; in both cases the key becomes lastKey for the merge in save.
	 */
	public synchronized void setEntry(String entityId, byte[] bytes) throws DscException {

		if (!initialized) {
			initialize();
		}

		Validate.notNull(entityId);


		// Encoded previous value, kept so the in-memory entry can be rolled back if the write
		// fails.
		String prevEnt = properties.getProperty(entityId, null);


		try {
			if (bytes != null) {
				properties.setProperty(entityId, new String(Base64.encodeBase64(bytes), charsetName));
				lastKey = entityId;
			}
			else {
				properties.remove(entityId);
				lastKey = entityId;
			}
		}
		catch (UnsupportedEncodingException ex) {
			throw new DscException(ex);
		}


		try {
			save();
		}
		catch (IOException ioEx) {


			// Rollback restores only the in-memory entry; lastKey stays set to entityId.
			if (prevEnt != null) {
				properties.setProperty(entityId, prevEnt);
			}
			else {
				properties.remove(entityId);
			}

			throw new DscException(ioEx);
		}
	}

	/**
	 * Returns the decoded bytes, or null for an absent key.
	 */
	public synchronized byte[] getEntry(String entityId) throws DscException {

		if (!initialized) {
			initialize();
		}

		Validate.notNull(entityId);


		if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				new long[] { 6432581864829584396L, -2431362326473466389L, 2573763944770574087L, -6961630486550955276L, -6912878340072783156L, 4562752567508382051L, 2358306386799754868L }).toString(),
				  entityId));
		}


		String encodedEntityValue = properties.getProperty(entityId, null);


		if (encodedEntityValue == null && DscSettings.isDebug() && LOG.isDebugEnabled()) {
			LOG.debug(Messages.format(new ObfuscatedString(
				new long[] { -3994303844371692011L, -6459043493350739979L, -6675605415417386157L, -9130957679663226808L, 6858354486829788763L, 8706646420291754208L, 2444208549993835711L }).toString(),
				  entityId));
		}


		try {
			return encodedEntityValue != null ? Base64.decodeBase64(encodedEntityValue.getBytes(charsetName)) : null;
		}
		catch (UnsupportedEncodingException ex) {
			throw new DscException(ex);
		}
	}

	/**
	 * Decodes every cached entry into a new map, with a fresh array per value; an empty store
	 * yields an empty map.
	 */
	public synchronized Map<String, byte[]> getAllEntries() {

		if (!initialized) {
			initialize();
		}


		Map<String, byte[]> entries = new HashMap<String, byte[]>();


		List<String> keys = new ArrayList<String>();
		for (Iterator<Object> iterator = properties.keySet().iterator(); iterator.hasNext();) {
			String entKey = (String) iterator.next();
			keys.add(entKey);
		}
		Collections.sort(keys);


		for (String entKey : keys) {
			try {


				String prop = (String) properties.get(entKey);


				// Values are decoded with the same charset that setEntry used to encode them.
				entries.put(entKey, Base64.decodeBase64(prop.getBytes(charsetName)));

			}
			catch (UnsupportedEncodingException ex) {
				throw new DscException(ex);
			}
		}


		return entries;
	}
}
