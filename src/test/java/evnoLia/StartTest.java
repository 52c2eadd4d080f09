/*
 * Tests the command-line icon builder by writing blank square PNGs into folders named after their
 * pixel size under a temporary root, running Start.main with standard output captured, and
 * decoding the resulting ICO files to check their layer widths and the printed status lines.
 */
package evnoLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.sf.image4j.codec.ico.ICODecoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void png(File root, int size, String name) throws IOException {
		File dir = new File(root, String.valueOf(size));
		dir.mkdirs();
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB), "png", new File(dir, name));
	}

	/**
	 * System.out is restored in finally so a failing run cannot leave later tests writing into
	 * this buffer; UTF-8 on both ends keeps umlauts in the German messages comparable.
	 */
	private String run(String... args) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(buffer, true, "UTF-8"));
		try {
			Start.main(args);
		} finally {
			System.setOut(out);
		}
		return buffer.toString("UTF-8");
	}

	private int[] widths(File ico) throws IOException {
		List<BufferedImage> layers = ICODecoder.read(ico);
		int[] widths = new int[layers.size()];
		for (int i = 0; i < widths.length; i++) {
			widths[i] = layers.get(i).getWidth();
		}
		// Sorting makes the check independent of layer order in the file, so folders 100, 16 and
		// 32 always give [16, 32, 100].
		Arrays.sort(widths);
		return widths;
	}

	@Test
	public void writesOneLayerPerSizeFolder() throws IOException {
		File root = tmp.getRoot();
		for (int size : new int[] { 100, 16, 32 }) {
			png(root, size, "app.png");
		}
		String printed = run("-rootDir", root.getPath());
		assertTrue(printed, printed.contains("Icon \"app\": OK"));
		assertEquals("[16, 32, 100]", Arrays.toString(widths(new File(root, "ico/app.ico"))));
	}

	@Test
	public void missingSizesRerunAndMissingBaseDir() throws IOException {
		File root = tmp.newFolder("root");
		for (int size : new int[] { 100, 16, 32 }) {
			png(root, size, "full.png");
		}
		png(root, 100, "part.png");
		png(root, 32, "part.png");
		// Files that are no images: one beside the base images, one in place of a size.
		Files.write(new File(root, "100/notes.txt").toPath(), "text".getBytes("UTF-8"));
		// With its 16 file replaced by text, part keeps only the 32 and 100 layers, and the run is
		// expected to report missing sizes rather than fail.
		Files.write(new File(root, "16/part.png").toPath(), "text".getBytes("UTF-8"));
		String printed = run("-rootDir", root.getPath());
		assertTrue(printed, printed.contains("Icon \"part\": Fehlende Größen"));
		assertEquals("[32, 100]", Arrays.toString(widths(new File(root, "ico/part.ico"))));
		// A non-image file in the 100 folder must not produce an icon of its own.
		assertFalse(new File(root, "ico/notes.ico").exists());

		// The output folder from the first run must not count as a size folder.
		printed = run("-rootDir", root.getPath());
		assertTrue(printed, printed.contains("Icon \"full\": OK"));

		File other = tmp.newFolder("other");
		png(other, 100, "app.png");
		// No folder named 48 exists under other, so the run must report the missing base directory
		// and write no icon.
		printed = run("-rootDir", other.getPath(), "-baseDir", "48");
		assertTrue(printed, printed.contains("Quellverzeichnis für die Basisgröße nicht gefunden"));
		assertFalse(new File(other, "ico/app.ico").exists());
	}
}
