/*
 * Implements a command-line tool that lists, inspects, installs and removes certificate entries
 * held by DscCertificates, printing all user text through Messages. main parses the arguments
 * once, setting the shared static flags, then dispatches on the first character of the command
 * word to one of four workers. The workers print entries through printEntries and printEntry, and
 * they return an exit code that main passes to System.exit. The install and uninstall paths may
 * prompt on standard input unless nonInteractive was set beforehand, so the flags must be set
 * before any worker runs.
 */
package com.calrodor.commons.dsc;

import com.calrodor.commons.dsc.DscCertificates.CertificateEntry;
import com.calrodor.commons.dsc.messages.Messages;
import de.schlichtherle.util.ObfuscatedString;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * All state and behaviour are static; the two flags below act as process-wide settings that main
 * fills in before dispatching.
 */
public class DscTool {
  
  // Separates an entry's name from its version pattern in update arguments.
  private static final String separator = new ObfuscatedString(new long[] {4599294560073823222L, 9084355393906639165L}).toString();
  
  /**
   * Set by main when either of its two matching flag strings appears after the command; it stays
   * false if a worker method is called without going through main.
   */
  protected static boolean verbose = false;
  /**
   * When true, install and uninstall skip every confirmation prompt and act as if the user agreed,
   * and uninstall with no names prints usage instead of starting the interactive menu.
   */
  protected static boolean nonInteractive = false;
  
  /**
   * Process exit codes returned by the worker methods and handed to System.exit by main.
   */
  protected static final int EXIT_SUCCESS = 0;
  protected static final int EXIT_FAILURE = 1;

  /**
   * Flags are recognised in any position after the first argument, because dispatch happens only
   * after the whole array has been scanned. For example, "i a.dsc" followed by a flag still
   * installs non-interactively.
   */
  public static void main(String[] args) {
    // Stays EXIT_SUCCESS for the list command and for unknown commands, so those exit with 0.
    int r = EXIT_SUCCESS;

    // If no arguments are given, show usage and quit.
    if (args != null && args.length > 0) {
      // Non-null before the switch whenever args is non-empty, because index 0 either sets it or
      // ends the process.
      String command = null;
      List<String> files = new ArrayList<String>();
      for (int i = 0; i < args.length; i++) {
        String arg = args[i];
        // Only the first argument is taken as the command; an empty first argument prints usage
        // and exits with success immediately.
        if (i == 0) {
          if (arg.length() > 0) {
            command = arg;
          } else {
            printUsage();
            System.exit(EXIT_SUCCESS);
          }
        } else {
          // Either of two equivalent flag spellings turns on verbose; any argument that matches no
          // flag is collected as a file path or entry name, in its original order.
          if (arg.equals(new ObfuscatedString(new long[] {1183117260899438971L, 5430817707532985139L}).toString()) || arg.equals(new ObfuscatedString(new long[] {2276572654912012749L, 2930298343394023493L}).toString())) {
            verbose = true;
          } else if (arg.equals(new ObfuscatedString(new long[] {-1671458374983171986L, 4471251290748745150L}).toString()) || arg.equals(new ObfuscatedString(new long[] {3737163948454484814L, 1449107929932474927L}).toString())) {
            nonInteractive = true;
          } else {
            files.add(arg);
          }
        }
      }

      // Only the first character is compared, so any command word starting with u, d, i or e
      // selects that action.
      switch (command.charAt(0)) {
        case 'u':
          r = uninstallEntries(files);
          break;
        case 'd':
          listEntries();
          break;
        case 'i':
          // Install and show need at least one path; without one they print usage and return
          // failure rather than success.
          if (files.size() > 0) {
            r = installFiles(files);
          } else {
            printUsage();
            r = EXIT_FAILURE;
          }
          break;
        case 'e':
          if (files.size() > 0) {
            r = showFiles(files);
          } else {
            printUsage();
            r = EXIT_FAILURE;
          }
          break;
        default:
          printUsage();
          break;
      }
    } else {
      printUsage();
    }

    // Every branch ends here, so the exit code is always the one chosen above, and 0 is used when
    // no arguments were given.
    System.exit(r);
  }
  
  /**
   * Prints the usage text one message line at a time in a fixed order; it has no return value and
   * does not exit, so callers decide the exit code.
   */
  protected static void printUsage() {
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-5374610199193173277L, 2168398722933597544L, -7186953151932497253L, -7159681270055174165L, -6894069360161045513L, -3167255902533940161L, 6091521474334175231L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {8438232750935442586L, -5781606590908456881L, -3169259429553020263L, -5165593646899372743L, -4064392298990384766L, -2148714764213524079L, -859456125668210019L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-3811644842642550812L, 2884952358741091957L, 5058699441749094361L, -7333694557473172246L, -6743597343814305881L, 2964049909130641813L, 2368359690077590741L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-2436381052176725949L, 1847733371912141631L, -2832138212178951009L, -1907350350339936069L, -2681415697751500977L, -6620364249271208682L, 1509308919348751516L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {8024697925611692119L, 6048601775668555847L, -5508527385128188822L, 3331038915804255951L, 7414633946009415997L, 7193146048145112771L, -3460644902269994015L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {4445995928013721857L, 8919148056521017414L, 101574669670043508L, 1526123411013711042L, -1335455722497091114L, 1046997317819742728L, -3484040853848236568L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-2868586671534570347L, -320538909749383681L, 412734595927503013L, -7474407566360164688L, 2208173935020537044L, -8440898442610881441L, -1533584619072302618L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {3060986431442890589L, 4877816865024911580L, 3668058861965005302L, -5415492965199289951L, -7891826482081419259L, 8782469013520956197L, -3213510712538531676L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-2063180703066868667L, -5237597857323079097L, -8820243598994365100L, -4850808124005339263L, -2512047088406882255L, -2568737577161133615L, -2672781894076939895L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {8761444745600814818L, -6295247456298265553L, -4474623304615038078L, -6144923566733340171L, 2324060378198229613L, -7465111155848188980L, 8253381757801431897L, 8222916663733625310L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-2300437839571252673L, 725394463156247891L, 793384425207848278L, -3283646270301320303L, 7295247989410136648L, 8301761578847646000L, -4345529082308187501L, -569902668094935725L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {8881110011814494780L, 6544582632569707630L, -111650042815662610L, 5983180742151806208L, -7908758418465506778L, 2282120363505279813L, 9083103896121302302L, 1856381970718684134L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {3243758482617365311L, -7503282479825980395L, 5609713744859296500L, -638551016389934805L, -1796263395796585184L, 2822332904046319131L, 7299760348638676863L, -3831945125417460528L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-5113649687595046139L, -8893547602278561368L, -1140921907400022091L, -259724236541556939L, 8401748426436863235L, -8611595548233482810L, 4042786391277155278L, -6673628914175596752L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-3390123059088819546L, 6969729611773314264L, 6956108642558093861L, -834906926209152555L, 7128835847150302001L, -4151917389529025186L, -4380716924259003609L, 4947041271470295474L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-7782310117043316124L, 1200592354487398171L, -177150912146751083L, 7553506298730651266L, -2896125415346842782L, -1733764741534022425L, -3917141012913834034L, -2399250421484732359L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {6002762622701412456L, 5177470964967109339L, -6020926588320643216L, 1602950548250586688L, -3600787046743782375L, -6496213713668910286L, 8857752451454833572L, 1407874844631724161L}).toString()));
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-4325530101481630450L, -1473529278646830024L, 8983519051305015258L, -4938033483827658206L, -6334023532975305337L, 8606961484037326887L, -2208861023279921726L, -1416391514290313964L}).toString()));
  }

  /**
   * Loads the current entries from DscCertificates and prints them all; this is the whole list
   * command.
   */
  protected static void listEntries() {
    List<CertificateEntry> entries = DscCertificates.listAll();
    
    printEntries(entries);
  }
  
  /**
   * Prints a heading, then each entry with its 1-based position, and places a separator block only
   * between entries. For two entries the output is heading, "1" label, entry, separator, "2"
   * label, entry.
   */
  protected static void printEntries(List<CertificateEntry> entries) {
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {2491361062730855730L, -6822906109134218462L, 5995110611274023540L, 2356531704583265740L, 4706872271478844960L, 4803053600761991128L, 4038455650584306382L, -3886192171182600654L, -4552249027207158060L}).toString()));
    System.out.println();

    // Declared outside the loop so that after the loop it equals entries.size(), which the
    // empty-list check below relies on.
    int i = 0;
    for (; i < entries.size(); i++) {
      // Skipped for the first entry, so the separator never comes before entry 1 or after the last
      // one.
      if (i > 0) {
        System.out.println();
        System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {3853191154473627385L, -2004833172253892658L, -8162983760515838662L, -6668361309868772809L, -6500962905397429647L, 2867742451812031642L, 389681208514788955L, 1956999927266841153L, 7061315381711432876L, 4534625292675412287L}).toString()));
        System.out.println();
      }
      // The label uses i + 1 so numbering starts at 1; the interactive uninstall menu reads these
      // same numbers back and subtracts 1.
      System.out.println(Messages.format(new ObfuscatedString(new long[] {2536810662431163780L, 7265692978624988032L, -3159365442538520632L, 2475204513583449906L, 668046248034039619L, -3916537679762808407L, -7450176720459650191L, 3393474622141805082L, -5623195026495114197L, -4204661655385863257L}).toString(), Integer.valueOf(i + 1)));
      printEntry(entries.get(i));
    }
    
    // True only when the list was empty; it adds a notice after the heading instead of printing
    // any entries.
    if (i == 0) {
      System.out.println();
      System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {495660042502973518L, -1404450305243103411L, 5736829199890004055L, -1472169644057954534L, 2450626312497993358L, 1029893988701311883L, -1781729445765443432L, 3734519989142233533L, 7235396046109583376L, -6015708404679588388L}).toString()));
    }
  }
  
  /**
   * Prints one entry: its name, an optional marker on the same line, then its validity dates and
   * its version pattern when these are present.
   */
  protected static void printEntry(CertificateEntry entry) {
    System.out.print(Messages.format(new ObfuscatedString(new long[] {-1909906120647723903L, -5080098751366923381L, -7412789190047959308L, 2656927307624590009L, 7336793824712691683L, 5160602151252664902L, -275571584523633312L, 3566596568051575844L, -8030943447235898235L, 3488171963806387402L}).toString(), entry.getName()));

    // The name is printed without a line break, so this branch must finish the line. Revision 1
    // appends an extra marker, and any other revision, including null, just ends the line.
    if (entry.getRevision() != null && entry.getRevision().equals(new Integer(1))) {
      System.out.println(new ObfuscatedString(new long[] {-6974190379714919053L, -5972167767470973024L}).toString());
    } else {
      System.out.println("");
    }
    
    // The dates are printed only when notAfter is set; notBefore is then printed as well even if
    // it is null, and the expiry notice comes before both dates.
    if (entry.getNotAfter() != null) {
      if (entry.isExpired()) {
        System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {1575023217501361325L, 8141990961241870703L, -8349098650410322349L, -4363090888541952899L, -2763781486032841569L, 860556965845505828L, -2627601300887821146L, -7755652730889801827L, -6734919997430582314L, -5154625792879514448L, 2239653208833642187L}).toString()));
      }
      System.out.println(Messages.format(new ObfuscatedString(new long[] {9011572785212830904L, -2103865275092315252L, -144917450905269458L, 850023619858579204L, 3886827976773185678L, 4589992536645936817L, 4989114491097220700L, -121889515370604130L, -2535061230981890189L, 8396346643931242389L, -8082837355276702010L}).toString(), entry.getNotBefore()));
      System.out.println(Messages.format(new ObfuscatedString(new long[] {-7942451755264920499L, -79028543161914455L, 4251013262983616424L, 3477159743801554012L, -7800353425647222441L, 4515260642690016367L, -6764529932387424487L, 8284295248857977696L, -8228072282310085912L, 5144335531271138731L}).toString(), entry.getNotAfter()));
    }
    
    // Entries without a version pattern print no pattern line at all.
    if (entry.getVersionPattern() != null) {
      System.out.println(Messages.format(new ObfuscatedString(new long[] {-1652810680810386944L, 4503903518796115511L, 591415671160145246L, -4654809126211719659L, -9218320647387733909L, -2220891776782597823L, -4715695321848767021L, 3570702277423003250L, 4243185257316750631L, -4110896308338909387L, -8663545410789729471L}).toString(), entry.getVersionPattern()));
    }
  }
  
  /**
   * Removes entries in one of two modes. With names given, it resolves each name, confirms with
   * the user and uninstalls. With no names, it runs a numbered menu loop until the user enters a
   * blank line. It returns failure on a malformed name, on a failed uninstall or on an input
   * error, and it stops at the first such error.
   */
  protected static int uninstallEntries(List<String> filenames) {
    try {
      // Read once before the name loop, so every name is matched against this single snapshot even
      // after earlier names have been removed.
      List<CertificateEntry> installedEntries = DscCertificates.listAll();
  
      // Null is treated the same as an empty list, which starts the interactive menu or, in
      // non-interactive mode, prints usage.
      if (filenames != null && !filenames.isEmpty()) {
        // A single reader is used for all prompts; creating a new buffered reader per prompt could
        // swallow input lines already buffered by the previous one.
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        String valueStr = null;
        for (String name : filenames) {
          System.out.println();
          System.out.println();
          System.out.print(Messages.format(new ObfuscatedString(new long[] {-2119774442889543511L, -5689887388065319038L, 8391472271306303185L, -7716520282115965717L, -2166963106063648943L, 3086488194590480715L, 7138072660446217997L, 1687627420978646408L, -5142886413855018619L, -4043394331678539730L}).toString(), name));
          System.out.println();
          
          String searchName = null;
          String searchVer = null;
          // The contains test compares literally, while split treats the separator as a regular
          // expression. A trailing separator yields one part because split drops trailing empty
          // strings, and a leading one yields an empty name.
          if (name.contains(separator)) {
            // The argument is a name followed by an optional version pattern.
            String[] parts = name.split(separator);
            // Three or more parts abort the whole command with failure, and any names after this
            // one are not processed.
            if (parts.length != 1 && parts.length != 2) {
              System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {7307615534141092264L, 382664253222618099L, -2228001302504322623L, 5727173277124638356L, 4200247046586038479L, 2845631093648197230L, 1478397192097052009L, 7919874980821060574L, 6107336326791581750L}).toString()));
              return EXIT_FAILURE;
            }
            // Both parts are trimmed, so spaces around the separator do not affect matching.
            searchName = parts[0].trim();
            if (parts.length == 2) {
              searchVer = parts[1].trim();
            }
          } else {
            searchName = name.trim();
          }
          
          // Without a version, any entry with exactly this name matches. With one, the entry's
          // pattern must be equal to it, so entries with a null pattern never match. The loop does
          // not break, so the last match in list order wins.
          CertificateEntry e = null;
          for (CertificateEntry i : installedEntries) {
            // try to match on name/version, but it's okay if the version is not specified
            // and only the name provided matches.
            if (i.getName().equals(searchName)
                && ((searchVer == null) || (searchVer.equals(i.getVersionPattern())))) {
              e = i;
            }
          }
          
          // A name that matches nothing only prints a notice and moves on; it does not change the
          // final exit code.
          if (e != null) {
            // Without this prompt valueStr stays as it was, but the nonInteractive test below
            // short-circuits before valueStr is read.
            if (!nonInteractive) {
              System.out.print(Messages.format(new ObfuscatedString(new long[] {-2513557844838330744L, 5476337344865939694L, -6740413284957159610L, -998525340025930638L, 3267188642716418221L, -2646968729001421674L, 2840376785704968374L, 6545967424058541713L, -8357732740468892772L, 7472309257600425218L}).toString(), name));
              valueStr = br.readLine();
            }
            // Either of two accepted answers counts as yes, ignoring case. End of input gives
            // null, which equalsIgnoreCase treats as no, so the entry is silently kept.
            if (nonInteractive || Messages.getMessage(new ObfuscatedString(new long[] {1801340995870006906L, -1723971032165181658L, 98725757813663954L, -7831551952577692158L, -7059344942099056283L, 488498062504092247L, -2063668620903362914L, 1005490155251951165L, -1049174081473777782L}).toString()).equalsIgnoreCase(valueStr) || Messages.getMessage(new ObfuscatedString(new long[] {-4964722881209996504L, -2944135803809866375L, 8344019286852864082L, -1609751216076102016L, 984615582832806043L, 550137071746012159L, 877781852499258610L, 1655533306313175475L, 5039495754467554764L}).toString()).equalsIgnoreCase(valueStr)) {
              // A failure here returns at once, so entries named later stay installed even though
              // earlier ones were already removed.
              try {
                DscCertificates.uninstall(e);
                System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {2901899121427286386L, -9169571805350150916L, -352286331929012357L, 4422821673662209258L, -8940313004851012618L, 3674479781459737716L, 5666287008260861118L, 3716482969874671022L, -5582581933620140918L, -3316639150406951669L, 5845093649197983178L, -5164397096873639930L}).toString()));
              } catch (Exception ex) {
                System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {4827349242924545035L, 8825842351244089087L, 5735897155084974439L, 6852270431549436037L, -3997860813380483461L, 8750325254666010423L, 9007239731384428050L, 8238359827645191565L, 282960869533841097L}).toString()));
                return EXIT_FAILURE;
              }
            }
          } else {
            System.out.println(Messages.format(new ObfuscatedString(new long[] {4499006845893406548L, 6592153413851266871L, 7761898969132236142L, 8642756368569750947L, 6820021892774273150L, -5874437367651622174L, 1679587704418917236L, 4608353923169576273L, 3930429199940922523L, 5698099296796412212L, -3367457274351474271L}).toString(), name));
          }
        }
      } else {
        // In non-interactive mode the menu cannot be driven, so usage is shown and the command
        // still reports success.
        if (nonInteractive) {
          printUsage();
          return EXIT_SUCCESS;
        } else {
          // One reader serves the whole menu session for the same buffering reason as in the
          // named-removal branch.
          BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    
          boolean done = false;
          while (!done) {
            try {
              // The list is reloaded on every pass, so the numbers shown always match the current
              // entries after a removal.
              List<CertificateEntry> entries = DscCertificates.listAll();
              printEntries(entries);
    
              // Once no entries remain, the loop ends with success without asking again.
              if (entries.size() == 0) {
                return EXIT_SUCCESS;
              }
    
              System.out.println();
              System.out.print(Messages.getMessage(new ObfuscatedString(new long[] {-6160625222844328601L, -7438512499282126802L, 6694693393692630147L, 96262354578667751L, -8054131360675841765L, 7102548146956216243L, -6738223164157783821L, 3244481042976218847L, -7864275548592621967L, 8883936066772204016L}).toString()));
              String line = br.readLine();
              // A blank line or end of input ends the menu normally and leads to the success
              // return at the end.
              if (line != null && !line.equals("")) {
                // Non-numeric text throws NumberFormatException, which is caught below; the loop
                // then repeats and the list is shown again.
                int idx = Integer.valueOf(line).intValue();
                // The displayed numbers are 1-based, so input 2 selects entries.get(1). Input 0, a
                // negative number or anything above the size throws IndexOutOfBoundsException,
                // which is reported and the loop continues.
                CertificateEntry entry = entries.get(idx - 1);
    
                System.out.println();
                System.out.print(Messages.format(new ObfuscatedString(new long[] {-2513557844838330744L, 5476337344865939694L, -6740413284957159610L, -998525340025930638L, 3267188642716418221L, -2646968729001421674L, 2840376785704968374L, 6545967424058541713L, -8357732740468892772L, 7472309257600425218L}).toString(), entry.getName()));
    
                String input = br.readLine();
                // It uses the same two accepted answers as the named mode; any other reply leaves
                // the entry in place and the menu is shown again.
                if (Messages.getMessage(new ObfuscatedString(new long[] {1801340995870006906L, -1723971032165181658L, 98725757813663954L, -7831551952577692158L, -7059344942099056283L, 488498062504092247L, -2063668620903362914L, 1005490155251951165L, -1049174081473777782L}).toString()).equalsIgnoreCase(input)
                   || Messages.getMessage(new ObfuscatedString(new long[] {-4964722881209996504L, -2944135803809866375L, 8344019286852864082L, -1609751216076102016L, 984615582832806043L, 550137071746012159L, 877781852499258610L, 1655533306313175475L, 5039495754467554764L}).toString()).equalsIgnoreCase(input)) {
                  DscCertificates.uninstall(entry);
                }
              } else {
                done = true;
              }
            } catch (NumberFormatException nfe) {
              // For a non-number, the same invalid-choice message is printed as for an
              // out-of-range number, and the parser's own message also goes to standard error.
              System.out.println();
              System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-6894114264480015762L, -5395323112698168912L, 1481405089150700672L, -5997497376779704238L, -6623459527729908184L, 6578224890675340427L, 2998260179469741223L, -7490687939007846323L, -390300432304965124L, -3886982787474116981L}).toString()));
              System.err.println(nfe.getLocalizedMessage());
            } catch (IndexOutOfBoundsException ioobe) {
              System.out.println();
              System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {-6894114264480015762L, -5395323112698168912L, 1481405089150700672L, -5997497376779704238L, -6623459527729908184L, 6578224890675340427L, 2998260179469741223L, -7490687939007846323L, -390300432304965124L, -3886982787474116981L}).toString()));
            }
          }
        }
      }
    } catch (IOException ioe) {
      // This covers read failures on standard input in both modes and reports them with the same
      // message used for a failed uninstall.
      System.out.println();
      System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {4827349242924545035L, 8825842351244089087L, 5735897155084974439L, 6852270431549436037L, -3997860813380483461L, 8750325254666010423L, 9007239731384428050L, 8238359827645191565L, 282960869533841097L}).toString()));

      return EXIT_FAILURE;
    }
    
    return EXIT_SUCCESS;
  }
  
  /**
   * Reads each given file and prints its entry without changing anything; it stops with failure at
   * the first file that is missing, unreadable or rejected.
   */
  protected static int showFiles(List<String> filenames) {
    for(String filename : filenames) {
      File file = new File(filename);
      try {
        // Validate.isTrue throws IllegalArgumentException for a path that does not exist, and that
        // exception is handled by the first catch below.
        Validate.notNull(file);
        Validate.isTrue(file.exists());

        // A null result is treated as an unreadable file, while a DscException is reported
        // together with its detail message.
        CertificateEntry e = DscCertificates.readFile(file);

        // Entries for earlier files have already been printed when a later file fails, so the
        // output can be partial.
        if (e != null) {
          printEntry(e);
        } else {
          System.out.println();
          System.out.println(Messages.format(new ObfuscatedString(new long[] {7558808881227859232L, -1172237540352797558L, -7000473088443565646L, 7536009187534324740L, -471254708580199069L, 6215181245138067951L, -3462525741635917928L, -4062475669013171208L, -3009951989456771953L}).toString(), filename));
          return EXIT_FAILURE;
        }
      } catch (IllegalArgumentException iae) {
        // This handles only the missing-file case raised by Validate, and the path is reported as
        // the user typed it.
        System.out.println();
        System.out.println(Messages.format(new ObfuscatedString(new long[] {-3385474766006271746L, -7566401759583461888L, -8066580526360686115L, -169144539695662000L, -8074475053864211202L, -4934933066313548845L, 749365591060750253L, -288626161267249319L, -6942182802736059998L, 1361319190967375087L}).toString(), filename));
        return EXIT_FAILURE;
      } catch (DscException de) {
        System.out.println();
        System.out.println(Messages.format(new ObfuscatedString(new long[] {-6935659134032407656L, -3774436667144895664L, -6948633574188905200L, -7697991335853385270L, 8658110546298184203L, 2611580161813978349L, 1279167228060149325L, 8921066911783769092L, -6346947744579672688L, 972550256646765034L}).toString(), filename));
        System.out.println(de.getLocalizedMessage());
        return EXIT_FAILURE;
      }
    }
    
    return EXIT_SUCCESS;
  }
  
  /**
   * For each path it reads the file, shows its entry, asks for confirmation unless nonInteractive
   * is set, and installs it. Files are handled in order and processing stops at the first error or
   * refusal, so files installed earlier in the list stay installed.
   */
  protected static int installFiles(List<String> filenames) {
    // This single reader is reused for the prompt of every file so that buffered input carries
    // over between them.
    BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
    for(String filename : filenames) {
      File file = new File(filename);
      try {
        Validate.notNull(file);
        // A missing file throws IllegalArgumentException, which is caught below as an install
        // error for that path.
        Validate.isTrue(file.exists());

        CertificateEntry e = DscCertificates.readFile(file);

        if (e != null) {
          printEntry(e);
        } else {
          System.out.println();
          System.out.println(Messages.format(new ObfuscatedString(new long[] {7558808881227859232L, -1172237540352797558L, -7000473088443565646L, 7536009187534324740L, -471254708580199069L, 6215181245138067951L, -3462525741635917928L, -4062475669013171208L, -3009951989456771953L}).toString(), filename));
          return EXIT_FAILURE;
        }

        // The prompt is printed once per file before the read loop.
        if (!nonInteractive) {
          System.out.println();
          System.out.print(Messages.getMessage(new ObfuscatedString(new long[] {7544246669553805414L, -6044870361979219085L, -1135968292874721380L, -6581661092875553142L, 5148861883655400534L, -4043234905716115355L, -8219047513292637570L, -9099045052221682753L, -4842648582178912926L, 3572164405299163397L}).toString()));
        }
        // Each pass through the loop either sets this flag or returns, so the loop runs at most
        // once per file.
        boolean inputHandled = false;
        while (!inputHandled) {
          try {
            String input = null;
            // In non-interactive mode input stays null; this is harmless because the
            // nonInteractive test comes first in the condition below.
            if (!nonInteractive) {
              input = br.readLine();
            }

            // Either of two accepted answers, compared ignoring case, confirms the install, while
            // null from end of input counts as a refusal.
            if (nonInteractive
                || Messages.getMessage(new ObfuscatedString(new long[] {-164944896044710728L, 3544226612976380129L, 3000606659808229080L, 20441166190492859L, 5583458208211261240L, -2294208198310750249L, -5598134116243008993L, 8336706392990805671L, -3204123892692524496L}).toString()).equalsIgnoreCase(input) 
                || Messages.getMessage(new ObfuscatedString(new long[] {-3768605909143295949L, -2238502313639470690L, 889207876341683923L, -8917763149423380523L, -4584769723254400307L, 4362703292014466314L, -9068715573059474599L, -2043350102068470758L, 8777876817814828493L}).toString()).equalsIgnoreCase(input)) {
              inputHandled = true;
            } else {
              // A refusal cancels the remaining files as well, returns success and skips the final
              // completion message.
              System.out.println();
              System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {1523275339420326790L, 6999072201498745952L, 1914106148876320732L, -6595263956439383750L, 8259653679855268159L, -2145298517106843217L, -6199861533476231504L, 5099431688062120683L}).toString()));
              return EXIT_SUCCESS;
            }
          } catch (IOException ioe) {
            // A failed read of standard input ends the whole command with failure before this file
            // is installed.
            System.out.println();
            System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {6870633438581337542L, -6265341041013386580L, 10660236622027964L, -5523943099558988945L, -4401012470789849250L, -3863699238548177052L, -7515126345270837368L, -1985980140162486387L, -6999726301946348776L}).toString()));
            return EXIT_FAILURE;
          }
        }

        // Reached only after the entry was read, printed and confirmed; a DscException thrown here
        // is reported as an install failure for this path.
        DscCertificates.installFile(file);
      } catch (IllegalArgumentException iae) {
        // This handles the missing-file case raised by Validate; the paths before this one have
        // already been installed.
        System.out.println();
        System.out.println(Messages.format(new ObfuscatedString(new long[] {-3357913084692296691L, -4685659594187099148L, 7687193500410460489L, -4648130702570139244L, -552278718484723482L, -3335032524574833890L, -7708450543672287633L, -1516454458188642603L, -3473479517755001981L, -745593935802219967L}).toString(), filename));
        return EXIT_FAILURE;
      } catch (DscException de) {
        System.out.println();
        System.out.println(Messages.format(new ObfuscatedString(new long[] {3542781182844017335L, 8384732842869404181L, -2539615615139900640L, -968081105902871542L, -8068015101699350884L, -1395609052872098334L, -3129200775655220620L, -3325673131231274665L, 3250695899769965883L, -2031439772230740660L}).toString(), filename));
        System.out.println(de.getLocalizedMessage());
        return EXIT_FAILURE;
      }
    }

    // The completion message appears only when every file was installed without error or refusal.
    System.out.println();
    System.out.println(Messages.getMessage(new ObfuscatedString(new long[] {8313751466516106891L, -7180041551393233869L, -7486937886200575971L, 1400267733314413092L, -509266394510004361L, 7311049985617666424L, 3170689279280578206L, 5810751157420334309L, -1422276899837183836L}).toString()));

    return EXIT_SUCCESS;
  }

}
