/*
 * Builds one ICO file per image name by collecting the same-named image from each size subfolder
 * of a root folder as layers. Every subdirectory of the root except the output folder is a size
 * source. The base folder's listing decides which names are tried, and each icon goes into the
 * output folder.
 */
package evnoLia;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import net.sf.image4j.codec.ico.ICOEncoder;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.io.FilenameUtils;

public class Start {

	public static void main(String[] args) {
		//Parameter holen
		CommandLineParser parser = new BasicParser();
		Options options = new Options();
		options.addOption("rootDir", true, "Startverzeichnis, in dem nach Unterverzeichnissen für die verschiedenen Icon-Größen gesucht wird. [Standard: Aktuelles Ausführungsverzeichnis]");
		options.addOption("baseDir", true, "Verzeichnis innerhalb des rootdir, welches die Basisgröße der Icons angibt. [Standard: 100]");
		options.addOption("outDir", true, "Verzeichnis innerhalb des rootdir, in welchem die erstellen Icons gespeichert werden. [Standard: ico]");
		String rootDir = ".";
		String baseDir = "100";
		String outDir = "ico";
		HelpFormatter formatter = new HelpFormatter();
		// The usage text is printed on every run, before the arguments are parsed.
		formatter.printHelp( "evnoLia", options );
		try{
			CommandLine cmd = parser.parse(options, args);
			rootDir = cmd.getOptionValue("rootDir", rootDir);
			baseDir = cmd.getOptionValue("baseDir", baseDir);
			outDir = cmd.getOptionValue("outDir", outDir);
		}catch(ParseException e1){
			// A parse failure ends the program here before any file is touched.
			e1.printStackTrace();
			return;
		}
		File root = new File(rootDir);
		System.out.println("Starte in \"" + root + "\"");
		
		try {
			File defaultDir = null;
			File target = new File(root, outDir);
			ArrayList<File> sizeDirs = new ArrayList<File>();
			// listFiles returns null when the root is missing or is not a directory.
			File[] files = root.listFiles();
			if(files == null){
				System.out.println("Startverzeichnis nicht gefunden");
				return;
			}
			for(File file: files){
				// The output folder is skipped by name so that earlier icons are not read as a
				// size. The base folder stays in the list and supplies its own layer.
				if(file.isDirectory() &&! file.getName().equals(outDir) &&! file.equals(".")){
					sizeDirs.add(file);
					System.out.println("Quellverzeichnis \"" + file.getName() + "\"");
				}
			}
			if( ! target.exists()){
				target.mkdir();
			}
			System.out.println("Ausgabe nach \"" + target.getAbsolutePath() + "\"");
			
			// Each size folder gets one entry, and the loop below gives every entry the same
			// values.
			int[] bpp = new int[sizeDirs.size()];
			boolean[] compress = new boolean[sizeDirs.size()];
			int i = 0;
			for(File dir: sizeDirs){
				if(dir.getName().equals(baseDir)){
					defaultDir = dir;
				}
				bpp[i] = -1;
				compress[i] = true;
				i++;
			}
			if(defaultDir == null){
				System.out.println("Quellverzeichnis für die Basisgröße nicht gefunden");
				return;
			}
			File[] images = defaultDir.listFiles();
			ArrayList<BufferedImage> icoLayers = new ArrayList<BufferedImage>(sizeDirs.size());
			// With size folders 16, 32 and 100, the name app.png in 100 yields up to three layers.
			// If 32/app.png is missing, two layers are written and the line reports missing sizes.
			for(File image: images){
				String imageName = image.getName();
				File sizeImg;
				icoLayers.clear();
				// Layers follow the order in which listFiles returned the folders, and
				// java.io.File does not fix that order.
				for(File dir: sizeDirs){
					sizeImg = new File(dir, imageName);
					if(sizeImg.exists() && sizeImg.isFile()){
						// Only a file with the same name as the base image counts as a size, so
						// sizes are matched by file name across directories.
						// A file that is no readable image gives no layer.
						BufferedImage layer = ImageIO.read(sizeImg);
						if(layer != null){
							icoLayers.add(layer);
						}
					}
				}
				// A name with no readable image in any size folder gives no icon.
				if(icoLayers.isEmpty()){
					continue;
				}
				System.out.println("Icon \"" + FilenameUtils.removeExtension(imageName) + "\": " + (sizeDirs.size() != icoLayers.size() ? "Fehlende Größen" : "OK"));
				// The extension is dropped, so app.png becomes app.ico.
				ICOEncoder.write(icoLayers, bpp, compress, new File(target, FilenameUtils.removeExtension(imageName) + ".ico"));
			}
		}catch (IOException e) {
			// A read or write failure stops the whole run, so later names get no icon.
			e.printStackTrace();
		}
	}

}
