/*
 * Writes two workbooks through Writer from fixed metric maps and reads them back with jxl. One
 * holds a block per set with a vote row; the other holds a row per set followed by winner counts
 * and rankings for each prediction column. A last case checks the console listing, and every case
 * writes under a temporary "clustering results" directory.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WriterTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	// Values for k = 1..5. Dunn, Xie-Beni and the DetW elbow vote for k = 3.
	private static List<Map<String, Double>> metricsArray() {
		// Each row is one k from 1 to 5, and each column holds the key at the same position below.
		double[][] values = {{100, 9, 0, 0, 0, 0}, {60, 5, 0.5, 1, 0.4, 0}, {30, 3, 0.9, 2, 0.1, 0},
				{25, 2.5, 0.7, 1.5, 0.3, 0}, {22, 2, 0.6, 1.2, 0.2, 0}};
		String[] keys = {"Sum of sqared errors (max-dif)", "Ball Hall index (max-dif)", "Silhuete index (max)",
				"Dunn index (max)", "Xie-Beni index (min)", "Ksq DetW index (max-dif)"};
		List<Map<String, Double>> metricsArray = new ArrayList<Map<String, Double>>();
		for(double[] row : values) {
			Map<String, Double> metrics = new LinkedHashMap<String, Double>();
			for(int j = 0; j < keys.length; j++) {
				metrics.put(keys[j], row[j]);
			}
			metricsArray.add(metrics);
		}
		return metricsArray;
	}
	
	/**
	 * Only EM varies between calls, so the two sets differ in that prediction alone.
	 */
	private static Map<String, Double> bestlMetrics(double em) {
		Map<String, Double> best = new LinkedHashMap<String, Double>();
		double[] values = {2, 1, 0.9, 2, 0.1, 2, 3, 4, 3, em};
		String[] keys = {"Sum of sqared errors (max-dif)", "Ball Hall index (max-dif)", "Silhuete index (max)",
				"Dunn index (max)", "Xie-Beni index (min)", "Ksq DetW index (max-dif)", "JumpMethod", "ThumbRule", "XMeans", "EM"};
		for(int j = 0; j < keys.length; j++) {
			best.put(keys[j], values[j]);
		}
		return best;
	}
	
	@Before
	public void pointAtFolder() {
		new File(folder.getRoot(), "clustering results").mkdir();
		System.setProperty("results", folder.getRoot().getPath() + "/");
	}
	
	@Test
	public void workbooksHoldVotingPredictionsWinnersAndRankings() throws Exception {
		Writer results = new Writer("Clustering Results");
		Writer comparison = new Writer("Cluster Comparison");
		results.setCellsToMerge(4);
		comparison.setCellsToMerge(4);
		results.createNewSheet("seed 1", 1);
		comparison.createNewSheet("seed 1", 1);
		// The tallies are cleared before the first set and written after the last one, and only
		// then are the workbooks closed and read.
		comparison.resetWinners();
		comparison.resetRankings();
		for(double em : new double[] {2, 3}) {
			// Concatenating the double gives the titles "set 2.0" and "set 3.0".
			results.printMetricsToFile(bestlMetrics(em), metricsArray(), "set " + em);
			comparison.printComparisonToFile(bestlMetrics(em), metricsArray(), "set " + em, true);
		}
		comparison.writeWinners();
		comparison.writeRankings();
		results.writeAndClose();
		comparison.writeAndClose();
		
		Sheet block = Workbook.getWorkbook(new File(folder.getRoot(), "clustering results/Clustering Results.xls")).getSheet("seed 1");
		for(int col = 1; col <= 4; col++) {
			// Row 2 numbers columns 1 to 4 as 2 to 5, and in row 10 only column 2, under 3, holds
			// a count: 3.
			assertEquals("" + (col + 1), block.getCell(col, 2).getContents());
			assertEquals(col == 2 ? "3" : "0", block.getCell(col, 10).getContents());
		}
		assertEquals("Voting", block.getCell(0, 10).getContents());
		assertEquals("3", block.getCell(1, 12).getContents());
		assertEquals("set 3.0", block.getCell(6, 0).getContents());
		
		Sheet rows = Workbook.getWorkbook(new File(folder.getRoot(), "clustering results/Cluster Comparison.xls")).getSheet("seed 1");
		// Each set takes one row, starting at row 2, with its winner in column 21.
		assertEquals("3", rows.getCell(21, 2).getContents());
		assertEquals("3", rows.getCell(21, 3).getContents());
		// Columns 3..19: voting, jump, silhouette, SSE, Ball-Hall, thumb rule, accuracy, XMeans, EM.
		int[] winners = {2, 2, 2, 2, 0, 0, 0, 2, 1};
		// Winner counts tally the sets whose winner a column matched. Jump and XMeans say 3 in
		// both sets (2), EM says 3 only in the second (1), and the thumb rule says 4 (0). Rankings
		// are dense, so both kinds of 2 rank 1, the 1 ranks 2 and every 0 ranks 3.
		int[] rankings = {1, 1, 1, 1, 3, 3, 3, 1, 2};
		assertEquals("Winners", rows.getCell(1, 5).getContents());
		assertEquals("Rankings", rows.getCell(1, 7).getContents());
		for(int i = 0; i < winners.length; i++) {
			assertEquals("" + winners[i], rows.getCell(3 + 2 * i, 5).getContents());
			assertEquals("" + rankings[i], rows.getCell(3 + 2 * i, 7).getContents());
		}
	}
	
	@Test
	public void aTwoDigitPredictionDoesNotMatchItsLastDigit() throws Exception {
		// EM and the three other predictors all say 12, so 12 must win.
		Map<String, Double> best = bestlMetrics(12);
		for(String key : new String[] {"JumpMethod", "ThumbRule", "XMeans"}) {
			best.put(key, 12.0);
		}
		Writer comparison = new Writer("Cluster Comparison");
		comparison.setCellsToMerge(4);
		comparison.createNewSheet("seed 1", 1);
		comparison.resetWinners();
		comparison.printComparisonToFile(best, metricsArray(), "set", false);
		comparison.writeWinners();
		comparison.writeAndClose();
		
		Sheet rows = Workbook.getWorkbook(new File(folder.getRoot(), "clustering results/Cluster Comparison.xls")).getSheet("seed 1");
		// With a single set row at row 2, the winner counts land on row 4, and no rankings row is
		// written here.
		assertEquals("12", rows.getCell(21, 2).getContents());
		// Ball-Hall predicts 2, which is no winner beside 12.
		assertEquals("0", rows.getCell(11, 4).getContents());
	}
	
	@Test
	public void consoleListsEveryClusteringWithItsMetrics() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			// The original stream is restored in finally, so a failure does not leave later output
			// captured.
			new Writer("console").printMetricsToConsole(metricsArray());
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		// Each clustering is headed "Cluster" with its number counted from 1, followed by one "key
		// : value" line per metric.
		assertTrue(text.contains("Cluster 1\nSum of sqared errors (max-dif) : 100.0\n"));
		assertTrue(text.contains("Cluster 3\n"));
		assertTrue(text.contains("Dunn index (max) : 2.0\n"));
		assertTrue(text.contains("Cluster 5\n"));
	}
}
