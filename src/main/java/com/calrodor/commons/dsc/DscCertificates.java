/*
 * Installs, reads, lists and removes certificates through PentahoDscManager and turns each
 * PentahoDscContent into a CertificateEntry with a computed expired flag. The file-based methods
 * open a buffered stream, hand it to the matching stream method and close it afterwards. Each
 * public method catches any exception and rethrows it as a DscException with a localized message.
 * The cause is logged only when both the DscSettings debug flag and the logger's debug level are
 * on. listAll and listForVersion both build their entries through toEntryForVersion and return
 * them sorted by subject.
 */
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DscCertificates
{


	private static final Log LOG = LogFactory.getLog(DscCertificates.class);

	/**
	 * Validation failures (a null file or a missing path) are thrown inside the try, so they also
	 * surface as DscException; a DscException from installStream is caught here and wrapped a
	 * second time with the same message.
	 */
	public static void installFile(File file) throws DscException
	{
		BufferedInputStream bis = null;
		try {

			Validate.notNull(file);
			Validate.isTrue(file.exists());


			bis = new BufferedInputStream(new FileInputStream(file));


			installStream(bis);
		}

		catch (Exception ex) {


			// Both the DscSettings debug flag and the logger's debug level must be on for the
			// cause to be logged; the exception below is thrown either way.
			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(new ObfuscatedString(
					new long[] { 8750560312475792944L, -91503060232572425L, -5753465794519154845L, 1368211796612477776L }).toString(),
					  ex);
			}

			throw new DscException(
				  Messages.getMessage(new ObfuscatedString(
					new long[] { -9124813521588567862L, -4200093283435411384L, -8226483991325411562L, 5913553932867065175L, 1547925720956638460L, 1903746068760417012L, -1547226623010249271L, -5843253139858073437L }).toString()),
				  ex);
		} finally {
			// Runs on success and failure; bis is still null when validation fails before the
			// stream is opened, which closeQuietly accepts.
			IOUtils.closeQuietly(bis);
		}

	}




	/**
	 * Follows installFile's open, delegate and close pattern but only parses the content into an
	 * entry without installing it; the stream is closed after readStream has returned.
	 */
	public static CertificateEntry readFile(File file) throws DscException
	{
		BufferedInputStream bis = null;
		try {

			Validate.notNull(file);
			Validate.isTrue(file.exists());


			bis = new BufferedInputStream(new FileInputStream(file));


			return readStream(bis);
		}

		catch (Exception ex) {


			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(new ObfuscatedString(
					new long[] { 6295676783281030792L, 9105815182503051310L, -6159813152125622408L, -3238136357623198591L, -6136427726612177477L, 8711878131275049271L }).toString(),
					  ex);
			}

			throw new DscException(
				  Messages.getMessage(new ObfuscatedString(
					new long[] { -525831882165818530L, -6438272162261835891L, -4026768620821674381L, 2066111699357341689L, -8800172568462092475L, 9048886887946145365L, 1007802424068408094L, -3682016709671681782L }).toString()),
				  ex);
		} finally {
			IOUtils.closeQuietly(bis);
		}

	}




	public static void installStream(InputStream pStream) throws DscException
	{
		try {

			Validate.notNull(pStream);


			// This method does not close pStream, so the caller owns it; installFile closes its
			// own stream in its finally block.
			PentahoDscManager.loadFromStream(pStream);
		}

		catch (Exception ex) {


			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(new ObfuscatedString(
					new long[] { 9018831625387333315L, 9049978037674930571L, 8244326384517037548L, 6383693764185983860L }).toString(),
					  ex);
			}


			throw new DscException(
				  Messages.getMessage(new ObfuscatedString(
					new long[] { -9124813521588567862L, -4200093283435411384L, -8226483991325411562L, 5913553932867065175L, 1547925720956638460L, 1903746068760417012L, -1547226623010249271L, -5843253139858073437L }).toString()),
				  ex);
		}
	}

	public static CertificateEntry readStream(InputStream pStream) throws DscException
	{
		try {

			Validate.notNull(pStream);


			PentahoDscContent dsc = PentahoDscManager.parseStream(pStream);


			// The entry is built without a version, so only the validity dates can set its expired
			// flag.
			return toEntry(dsc);
		}

		catch (Exception ex) {


			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(new ObfuscatedString(
					new long[] { 191057889253861511L, -958029454380981829L, 6600253507687635292L, -2617878541254252035L, -3972914765955809481L, 7427542124142805904L }).toString(),
					  ex);
			}

			throw new DscException(
				  Messages.getMessage(new ObfuscatedString(
					new long[] { -525831882165818530L, -6438272162261835891L, -4026768620821674381L, 2066111699357341689L, -8800172568462092475L, 9048886887946145365L, 1007802424068408094L, -3682016709671681782L }).toString()),
				  ex);
		}
	}

	public static List<CertificateEntry> listAll() throws DscException
	{
		// A null version makes listForVersion skip the version checks for every entry.
		return listForVersion(null);
	}

	public static List<CertificateEntry> listForVersion(String pVersion) throws DscException
	{
		try {


			List<CertificateEntry> entries = new ArrayList<CertificateEntry>();


			// Each installed content yields one entry; if converting any one of them throws, the
			// whole listing fails with a DscException.
			for (PentahoDscContent dsc : PentahoDscManager.getAll()) {
				if (pVersion != null) {
					entries.add(toEntryForVersion(dsc, pVersion));
				} else {
					entries.add(toEntry(dsc));
				}

			}


			// Uses CertificateEntry.compareTo, so the result is ordered by subject and not by the
			// manager's iteration order.
			Collections.sort(entries);


			return entries;
		}

		catch (Exception ex) {


			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(new ObfuscatedString(
					new long[] { 5440992311704509075L, 8304975137541426341L, -2705475168661401320L, 1373071959774313354L, 1131319619217388855L, -5566991231568281459L, 4741510061058049793L }).toString(),
					  ex);
			}

			throw new DscException(
				  Messages.getMessage(new ObfuscatedString(
					new long[] { 2549565459210312635L, -8226217163757230374L, -6589689000718148413L, -4110268942578120938L, 7326594181438943374L, -6102857951341850768L, -8312370633089708700L, 2648022628696578984L, -447067805668423766L }).toString()),
				  ex);
		}
	}

	private static CertificateEntry toEntry(PentahoDscContent dsc)
	{
		return toEntryForVersion(dsc, null);
	}

	/**
	 * The expired flag combines four checks: major version, version pattern, start date and end
	 * date. Any one of them can set it, and none of them can clear it.
	 */
	private static CertificateEntry toEntryForVersion(PentahoDscContent dsc, String pVersion)
	{

		boolean expired = false;


		// an entry is flagged when the major version differs or the version pattern does not match
		String versionPattern = dsc.getVersionPattern();
		if (pVersion != null && versionPattern != null) {

			// Only the text before the first dot is compared: for pVersion "5.1" and pattern "4.*"
			// the parts "5" and "4" differ, so the entry is flagged before the pattern check even
			// runs.
			if (!pVersion.split("\\.")[0].equals(versionPattern.split("\\.")[0])) {
				expired = true;
			}


			// The |= keeps a flag that is already set; matchesVersion can only add to it.
			expired |= !PentahoDscManager.matchesVersion(versionPattern, pVersion);
		}


		Date notBefore = dsc.getNotBefore();
		// One instant serves both bounds, so the two date checks agree with each other; a null
		// bound leaves that side open.
		Date now = new Date();
		if (notBefore != null && now.before(notBefore)) {
			expired = true;
		}


		Date notAfter = dsc.getNotAfter();
		if (notAfter != null && now.after(notAfter)) {
			expired = true;
		}

		// The name comes from the content's text and the revision from its integer value;
		// uninstall later passes that name and the pattern to the manager.
		return new CertificateEntry(
		  dsc.getText(),
		  dsc.getSubject(),
		  dsc.getHolder(),
		  notBefore, notAfter,
		  expired,
		  versionPattern,
		  dsc.getIntValue());
	}


	/**
	 * Removal is identified by the entry's name and version pattern only; a null certEntry fails
	 * inside the try and also comes out as a DscException.
	 */
	public static void uninstall(CertificateEntry certEntry) throws DscException
	{
		try {

			PentahoDscManager.invalidate(certEntry.getName(), certEntry.getVersionPattern());
		}

		catch (Exception ex) {


			if (DscSettings.isDebug() && LOG.isDebugEnabled()) {
				LOG.debug(new ObfuscatedString(
					new long[] { -6299830973977313630L, 3777986694451867955L, -5472815682821784006L, 8209294144493282505L, 2523833505869021998L }).toString(),
					  ex);
			}

			throw new DscException(Messages.getMessage(
				  new ObfuscatedString(
					new long[] { 8724705958528181921L, 572136482317089164L, -1068803142852705150L, -2011878105217176485L, -2423084936701028403L, -8036880360261925976L, 7161025753549108119L, 5801781785203877670L }).
					toString()),
				  ex);
		}
	}


	/**
	 * Fields are set once in the constructor and only read afterwards; the expired flag is fixed
	 * when the entry is built and does not change as the clock moves on.
	 */
	public static class CertificateEntry implements Comparable
	{
		private String name;
		private String subject;
		private Date notBefore;
		private Date notAfter;
		private boolean expired;
		private X500Principal holder;
		private String versionPattern;
		private Integer revision;

		public CertificateEntry(String pName,
		                        String pSubject,
		                        X500Principal pHolder,
		                        Date pNotBefore,
		                        Date pNotAfter,
		                        boolean pExpired,
		                        String pVersionPattern,
		                        Integer pRevision)
		{

			name = pName;
			subject = pSubject;
			notBefore = pNotBefore;
			notAfter = pNotAfter;
			expired = pExpired;
			holder = pHolder;
			versionPattern = pVersionPattern;
			revision = pRevision;
		}





		@Override
		public String toString()
		{
			// Writes one labelled line per field through a PrintWriter on a StringWriter and
			// returns the collected text.
			StringWriter stringW = new StringWriter();
			PrintWriter pw = new PrintWriter(stringW);

			pw.println(
				new ObfuscatedString(
				  new long[] { 4286521629645869599L, -7012961697539767441L }).toString() + name);
			pw.println(
				new ObfuscatedString(
				  new long[] { -1132068614925163445L, -2484674652005013613L, -5177217817338218455L }).toString() + subject);
			pw.println(
				new ObfuscatedString(
				  new long[] { 2869922909875453870L, 2904634236617194023L, -760848756410241506L }).toString() + notBefore);
			pw.println(
				new ObfuscatedString(
				  new long[] { -311379013618598077L, 5490964789885213402L, -574434450429681343L }).toString() + notAfter);
			pw.println(
				new ObfuscatedString(
				  new long[] { 7322783338030687586L, 5753217633167488751L, 8455950251277801384L }).toString() + expired);
			pw.println(
				new ObfuscatedString(
				  new long[] { -5506832340827581875L, -3748661796111366432L, -1146517472324275301L }).toString() + versionPattern);
			pw.println(
				new ObfuscatedString(
				  new long[] { 6177114440799923660L, -3177900397885016747L }).toString() + holder.toString());
			pw.println(
				new ObfuscatedString(
				  new long[] { 6542799192164108734L, 652588138469866225L, 7371175477085416933L }).toString() + revision);

			stringW.flush();

			return stringW.toString();
		}





		public String getSubject()
		{
			return subject;
		}

		public Date getNotBefore()
		{
			return notBefore;
		}

		public Date getNotAfter()
		{
			return notAfter;
		}

		public boolean isExpired()
		{
			return expired;
		}

		public X500Principal getHolder()
		{
			return holder;
		}

		public String getVersionPattern()
		{
			return versionPattern;
		}

		public String getName()
		{
			return name;
		}

		public Integer getRevision()
		{
			return revision;
		}

		public int compareSubject(CertificateEntry other)
		{
			return subject.compareTo(other.subject);
		}

		/**
		 * Raw Comparable, so the argument is cast to CertificateEntry; the ordering is by subject
		 * string, which is what the sort in listForVersion relies on.
		 */
		@Override
		public int compareTo(Object pOther)
		{
			return compareSubject(((CertificateEntry) pOther));
		}
	}
}
