/*
 * Checks the internal indices against values worked out by hand on six points in two groups. It
 * then checks that a single cluster turns undefined indices into 0 and that formatResult rounds
 * half up. Every expected value assumes the third, nominal column is left out, since the centroid
 * sets hold only x and y.
 */
package test;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Map;

import org.junit.Test;

import weka.core.Instances;

public class ClusteringQualtyMetricsTest {
	
	// Two groups of three around (1,1) and (11,1), overall mean (6,1); the class column must be skipped.
	private static Instances arff(String attributes, String rows) throws Exception {
		return new Instances(new StringReader("@relation r\n@attribute x numeric\n@attribute y numeric\n" + attributes + "@data\n" + rows));
	}
	
	private static final String POINTS = "0,0,a\n2,0,a\n1,3,a\n10,0,b\n12,0,b\n11,3,b\n";
	
	@Test
	public void indicesOfTwoGroupsMatchTheHandWorkedValues() throws Exception {
		Instances data = arff("@attribute class {a,b}\n", POINTS);
		Instances centroids = arff("", "1,1\n11,1\n");
		Instances mean = arff("", "6,1\n");
		int[] assigments = {0, 0, 0, 1, 1, 1};
		ClusteringQualtyMetrics cqm = new ClusteringQualtyMetrics();
		cqm.calculateInternalMetrics(2, data, assigments, centroids, mean.instance(0));
		Map<String, Double> m = cqm.getInternalMetrics();
		
		// Each group's points lie at squared distances 2, 2 and 4 from their centroid, so each
		// group adds 8 and the total is 16. Ball Hall is 8/3 per group, averaged over k.
		assertEquals(16, m.get("Sum of sqared errors (max-dif)"), 1e-9);
		assertEquals(8.0 / 3, m.get("Ball Hall index (max-dif)"), 1e-9);
		assertEquals(0.72644, m.get("Silhuete index (max)"), 1e-5);
		// The between sum is 3·25 + 3·25 = 150 over k−1 = 1, and 16/(6−2) = 4, so the ratio is
		// 37.5.
		assertEquals(37.5, m.get("Calinski-Harabasz index (max)"), 1e-9);
		assertEquals(0.32190, m.get("Davies-Bouldin index (min)"), 1e-5);
		assertEquals(2.52982, m.get("Dunn index (max)"), 1e-5);
		assertEquals(16.0 / 600, m.get("Xie-Beni index (min)"), 1e-9);
		// The six within-group distances (2 and four of √10) are exactly the six smallest of the
		// fifteen pairs, since the closest cross pair is 8 apart, so the numerator is 0.
		assertEquals(0, m.get("C index (min)"), 1e-9);
		assertEquals(260.66242, m.get("PBM index (max)"), 1e-5);
		assertEquals(0.49346, m.get("Ratkowsky-Lance index (max)"), 1e-5);
		// Deviations from the centroids give W with 4 and 12 on the diagonal and 0 off it, so det
		// 48 times k² = 4.
		assertEquals(4 * 48, m.get("Ksq DetW index (max-dif)"), 1e-6);
		assertEquals(11, m.size());
		assertEquals(16.0 / 12, cqm.getDistortion(centroids, 2, data, assigments), 1e-9);
	}
	
	@Test
	public void oneClusterGivesZerosAndResultsRoundHalfUp() throws Exception {
		Instances data = arff("@attribute class {a,b}\n", POINTS);
		Instances mean = arff("", "6,1\n");
		ClusteringQualtyMetrics cqm = new ClusteringQualtyMetrics();
		// The single centroid is the mean (6,1), so SSE is 37 + 17 + 29 twice, or 166. CH (k−1 =
		// 0) and the silhouette (no other cluster) become 0.
		cqm.calculateInternalMetrics(1, data, new int[6], mean, mean.instance(0));
		cqm.calculateAccuracy(66.665);
		cqm.formatResult(2);
		Map<String, Double> m = cqm.getInternalMetrics();
		
		assertEquals(166, m.get("Sum of sqared errors (max-dif)"), 0);
		for(String key : new String[] {"Silhuete index (max)", "Calinski-Harabasz index (max)", "Davies-Bouldin index (min)",
				"Dunn index (max)", "Xie-Beni index (min)", "C index (min)", "PBM index (max)", "Ratkowsky-Lance index (max)"}) {
			assertEquals(key, 0.0, m.get(key), 0);
		}
		assertEquals(66.67, m.get("Accuracy (max)"), 0);
		// Accuracy stays twelfth because the map keeps insertion order and formatResult only
		// replaces values.
		assertEquals("Accuracy (max)", m.keySet().toArray()[11]);
	}
}
