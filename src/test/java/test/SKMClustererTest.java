/*
 * Drives SKMClusterer on the sample sets. A full build must give every k a metrics map with the
 * same keys in the same order, and a best map holding the predicted counts. getAccuracy is checked
 * through ClassificationViaClustering, and the scatterplot XML written to the clusters folder is
 * parsed back.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import weka.classifiers.meta.ClassificationViaClustering;
import weka.clusterers.SimpleKMeans;

public class SKMClustererTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Before
	public void pointAtSamples() {
		// Sample sets are read from results/ under the working directory, while written files go
		// to the temporary folder.
		System.setProperty("results", "results/");
		System.setProperty("clusters", folder.getRoot().getPath() + "/");
	}
	
	@Test
	public void buildGivesMetricsForEachKAndBestPredictions() throws Exception {
		SKMClusterer clust = new SKMClusterer();
		clust.buildClustererAndMetrics("meta", true, 5, 2, 1, 10);
		
		List<Map<String, Double>> metricsArray = clust.getMetricsArray();
		// Five maps come back, one for each k tried.
		assertEquals(5, metricsArray.size());
		List<String> keys = new ArrayList<String>(metricsArray.get(0).keySet());
		assertEquals(12, keys.size());
		assertEquals("Sum of sqared errors (max-dif)", keys.get(0));
		// Accuracy is added after the eleven internal indices, so it sits last.
		assertEquals("Accuracy (max)", keys.get(11));
		double accuracy = 0;
		for(Map<String, Double> metrics : metricsArray) {
			assertEquals(keys, new ArrayList<String>(metrics.keySet()));
			accuracy = Math.max(accuracy, metrics.get("Accuracy (max)"));
		}
		assertEquals(100, accuracy, 0);
		
		Map<String, Double> best = clust.getBestlMetrics();
		// Both elbow rules may settle on 2 or 3, so either value is accepted.
		assertTrue(Arrays.asList(2.0, 3.0).contains(best.get("Sum of sqared errors (max-dif)")));
		assertTrue(Arrays.asList(2.0, 3.0).contains(best.get("Ksq DetW index (max-dif)")));
		assertEquals(100, best.get("Accuracy (max)"), 0);
		// 34 rows: sqrt(34 / 2) = 4.12, rounded to 4.
		assertEquals(4, best.get("ThumbRule"), 0);
		assertEquals(2, best.get("JumpMethod"), 0);
		assertEquals(2, best.get("XMeans"), 0);
		assertEquals(2, best.get("EM"), 0);
	}
	
	@Test
	public void accuracyOfSeparableClassesIsFull() throws Exception {
		SimpleKMeans kMeans = new SimpleKMeans();
		kMeans.setNumClusters(2);
		ClassificationViaClustering cvc = new ClassificationViaClustering();
		cvc.setClusterer(kMeans);
		assertEquals(100, new SKMClusterer().getAccuracy(10, "meta", cvc), 0);
		kMeans.setNumClusters(1);
		// With one cluster every instance falls into the same cluster and so gets the same class,
		// which must score at most 50.
		assertTrue(new SKMClusterer().getAccuracy(10, "meta", cvc) <= 50);
	}
	
	@Test
	public void scatterplotHoldsEveryInstanceAndTheLastCentroids() throws Exception {
		new SKMClusterer().buildClustererAndMetrics("meta", true, 5, 2, 1, 10);
		String xml = new String(Files.readAllBytes(new File(folder.getRoot(), "a2-a1.xml").toPath()), "UTF-8");
		
		// SimpleKMeans may drop an empty cluster, so the last k is read from the numbers written.
		int k = 0;
		// Cluster numbers are counted upward from 0 until one is missing from the XML.
		while(xml.contains("<clusterNumber>" + k + "</clusterNumber>")) {
			k++;
		}
		assertTrue(k >= 2);
		// Splitting on a tag gives one piece more than the tag has occurrences; 34 instances plus
		// k centroids are expected.
		assertEquals(34 + k, xml.split("<instance>").length - 1);
		assertEquals(34 + k, xml.split("<clusterNumber>").length - 1);
	}
	
	@Test
	public void classLessDataSetGetsItsOwnEmCount() throws Exception {
		SKMClusterer clust = new SKMClusterer();
		clust.buildClustererAndMetrics("cholesterol", true, 5, 2, 1, 10);
		assertEquals(4, clust.getBestlMetrics().get("EM"), 0);
		// Rebuilding the same object with false as the second argument replaces its maps, which
		// then hold eleven keys and no Accuracy.
		clust.buildClustererAndMetrics("meta", false, 5, 2, 1, 10);
		assertEquals(2, clust.getBestlMetrics().get("EM"), 0);
		assertEquals(11, clust.getMetricsArray().get(0).size());
	}
}
