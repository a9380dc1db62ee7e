/*
 * Runs the whole program on copies of the sample sets in a temporary folder and reads both
 * workbooks back with jxl. It checks the sheet names, the set rows of the first seed's comparison
 * sheet and that cluster files were written.
 */
package test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Test
	public void mainWritesBothWorkbooksFromTheSamples() throws Exception {
		File results = folder.getRoot();
		// Only a folder holding an arff named after itself is copied, into a folder of the same
		// name; "results" is resolved against the working directory.
		for(File set : new File("results").listFiles()) {
			File arff = new File(set, set.getName() + ".arff");
			if(arff.exists()) {
				new File(results, set.getName()).mkdir();
				Files.copy(arff.toPath(), new File(results, set.getName() + "/" + arff.getName()).toPath());
			}
		}
		new File(results, "clustering results").mkdir();
		new File(results, "clusters").mkdir();
		// Both properties point the program's input and output at the temporary folder, and each
		// value ends in a separator like the ones used elsewhere in these tests.
		System.setProperty("results", results.getPath() + "/");
		System.setProperty("clusters", results.getPath() + "/clusters/");
		
		main.main(new String[0]);
		
		String[] seeds = new String[10];
		for(int seed = 1; seed <= 10; seed++) {
			seeds[seed - 1] = "seed " + seed;
		}
		Workbook clustering = Workbook.getWorkbook(new File(results, "clustering results/Clustering Results.xls"));
		assertArrayEquals(seeds, clustering.getSheetNames());
		Workbook comparison = Workbook.getWorkbook(new File(results, "clustering results/Cluster Comparison.xls"));
		assertArrayEquals(seeds, comparison.getSheetNames());
		Sheet seed1 = comparison.getSheet("seed 1");
		String[] names = {"auto93", "autoMpg", "autoPrice", "bodyfat", "bolts", "cholesterol", "echoMonths", "fishcatch",
				"housing", "meta", "pbc", "pollution", "pwLinear", "strike", "veteran"};
		for(int i = 0; i < names.length; i++) {
			assertEquals(names[i], seed1.getCell(1, 2 + i).getContents());
			// Column 21 must hold one or more counts from 1 to 5, joined by commas.
			assertTrue(seed1.getCell(21, 2 + i).getContents().matches("[1-5](,[1-5])*"));
		}
		assertEquals("Winners", seed1.getCell(1, 2 + names.length + 1).getContents());
		assertTrue(new File(results, "clusters").list().length > 0);
	}
}
