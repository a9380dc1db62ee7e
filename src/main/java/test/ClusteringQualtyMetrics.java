package test;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import weka.core.Instance;
import weka.core.Instances;
import weka.core.matrix.Matrix;

/**
 * Internal indices of one clustering. The key names carry the rule computeBestMetrics applies:
 * "(min)" keeps the smallest, "(max)" the largest, "(max-dif)" the elbow. Distances are Euclidean
 * over the centroids' attributes, walked by position, so a class left last in data is skipped.
 */
public class ClusteringQualtyMetrics {
	
	private Map<String, Double> internalMetrics = new LinkedHashMap<String, Double>();
	
	public Map<String, Double> getInternalMetrics() {
		return internalMetrics;
	}
	
	public void calculateInternalMetrics(int numClust, Instances data, int[] assigments, Instances centroids, Instance centroid) {
		int n = data.numInstances(), k = numClust;
		List<Integer> numeric = new ArrayList<Integer>();
		for(int j = 0; j < centroids.numAttributes(); j++) {
			if(centroids.attribute(j).isNumeric()) {
				numeric.add(j);
			}
		}
		int q = numeric.size();
		int[] size = new int[k];
		// Per cluster: the sums of the distances and of the squared distances to its centroid.
		double[] spread = new double[k], squares = new double[k];
		double e1 = 0;
		// Numeric attribute sums of squares: between clusters, total, and the pooled scatter W.
		double[] betweenSq = new double[q], totalSq = new double[q];
		Matrix scatter = new Matrix(q, q);
		for(int i = 0; i < n; i++) {
			Instance x = data.instance(i);
			Instance c = centroids.instance(assigments[i]);
			double d = distance(x, c, centroids);
			size[assigments[i]]++;
			spread[assigments[i]] += d;
			squares[assigments[i]] += d * d;
			e1 += distance(x, centroid, centroids);
			for(int a = 0; a < q; a++) {
				int ja = numeric.get(a);
				totalSq[a] += Math.pow(x.value(ja) - centroid.value(ja), 2);
				for(int b = 0; b < q; b++) {
					int jb = numeric.get(b);
					scatter.set(a, b, scatter.get(a, b) + (x.value(ja) - c.value(ja)) * (x.value(jb) - c.value(jb)));
				}
			}
		}
		double sse = 0, ek = 0, ballHall = 0;
		for(int c = 0; c < k; c++) {
			sse += squares[c];
			ek += spread[c];
			if(size[c] > 0) {
				ballHall += squares[c] / size[c];
			}
		}
		
		// Pairs of instances: every distance for the C index, per cluster sums for the silhouette.
		double[] pairs = new double[n * (n - 1) / 2];
		double[][] toCluster = new double[n][k];
		int pair = 0, withinPairs = 0;
		double withinSum = 0, minBetween = Double.POSITIVE_INFINITY, maxWithin = 0;
		for(int i = 0; i < n; i++) {
			for(int j = i + 1; j < n; j++) {
				double d = distance(data.instance(i), data.instance(j), centroids);
				pairs[pair++] = d;
				toCluster[i][assigments[j]] += d;
				toCluster[j][assigments[i]] += d;
				if(assigments[i] == assigments[j]) {
					withinPairs++;
					withinSum += d;
					maxWithin = Math.max(maxWithin, d);
				}
				else {
					minBetween = Math.min(minBetween, d);
				}
			}
		}
		double silhouette = 0;
		for(int i = 0; i < n; i++) {
			double a = toCluster[i][assigments[i]] / (size[assigments[i]] - 1);
			double b = Double.POSITIVE_INFINITY;
			for(int c = 0; c < k; c++) {
				if(c != assigments[i] && size[c] > 0) {
					b = Math.min(b, toCluster[i][c] / size[c]);
				}
			}
			silhouette += finite((b - a) / Math.max(a, b));
		}
		Arrays.sort(pairs);
		double smallest = 0, largest = 0;
		for(int i = 0; i < withinPairs; i++) {
			smallest += pairs[i];
			largest += pairs[pairs.length - 1 - i];
		}
		
		// Centroids: the between-cluster sums, and the Davies-Bouldin worst pair of each cluster.
		double between = 0, daviesBouldin = 0, minCentroids = Double.POSITIVE_INFINITY, maxCentroids = 0;
		for(int c = 0; c < k; c++) {
			Instance cc = centroids.instance(c);
			between += size[c] * Math.pow(distance(cc, centroid, centroids), 2);
			for(int a = 0; a < q; a++) {
				betweenSq[a] += size[c] * Math.pow(cc.value(numeric.get(a)) - centroid.value(numeric.get(a)), 2);
			}
			double worst = 0;
			for(int c2 = 0; c2 < k; c2++) {
				if(c2 != c) {
					double d = distance(cc, centroids.instance(c2), centroids);
					minCentroids = Math.min(minCentroids, d);
					maxCentroids = Math.max(maxCentroids, d);
					worst = Math.max(worst, (spread[c] / size[c] + spread[c2] / size[c2]) / d);
				}
			}
			daviesBouldin += worst;
		}
		double ratios = 0;
		for(int a = 0; a < q; a++) {
			ratios += betweenSq[a] / totalSq[a];
		}
		
		put("Sum of sqared errors (max-dif)", sse);
		put("Ball Hall index (max-dif)", ballHall / k);
		put("Silhuete index (max)", silhouette / n);
		put("Calinski-Harabasz index (max)", (between / (k - 1)) / (sse / (n - k)));
		put("Davies-Bouldin index (min)", daviesBouldin / k);
		put("Dunn index (max)", minBetween / maxWithin);
		put("Xie-Beni index (min)", sse / (n * minCentroids * minCentroids));
		// With every pair inside one cluster the bounds meet, but sum in different orders.
		put("C index (min)", withinPairs < pairs.length ? (withinSum - smallest) / (largest - smallest) : 0);
		put("PBM index (max)", Math.pow(e1 / ek * maxCentroids / k, 2));
		put("Ratkowsky-Lance index (max)", Math.sqrt(ratios / q / k));
		put("Ksq DetW index (max-dif)", k * k * scatter.det());
	}
	
	public void calculateAccuracy(double accuracy) {
		internalMetrics.put("Accuracy (max)", accuracy);
	}
	
	/**
	 * Rounds half up, so that equal values compare equal with == in Writer.
	 */
	public void formatResult(int nrDecimals) {
		for(Map.Entry<String, Double> entry : internalMetrics.entrySet()) {
			entry.setValue(BigDecimal.valueOf(entry.getValue()).setScale(nrDecimals, RoundingMode.HALF_UP).doubleValue());
		}
	}
	
	/**
	 * The jump method's distortion: the squared error per instance and attribute.
	 */
	public double getDistortion(Instances centroids, int numClust, Instances data, int[] assigments) {
		double sse = 0;
		for(int i = 0; i < data.numInstances(); i++) {
			sse += Math.pow(distance(data.instance(i), centroids.instance(assigments[i]), centroids), 2);
		}
		return sse / (data.numInstances() * centroids.numAttributes());
	}
	
	/**
	 * An undefined index (k = 1, a zero denominator) is stored as 0.
	 */
	private void put(String key, double value) {
		internalMetrics.put(key, finite(value));
	}
	
	private static double finite(double value) {
		return Double.isNaN(value) || Double.isInfinite(value) ? 0.0 : value;
	}
	
	/**
	 * Euclidean over the first attributes of x and y that the centroids hold; a nominal value
	 * counts 0 when equal and 1 when not.
	 */
	private static double distance(Instance x, Instance y, Instances centroids) {
		double sum = 0;
		for(int j = 0; j < centroids.numAttributes(); j++) {
			double d = x.value(j) - y.value(j);
			if(centroids.attribute(j).isNominal()) {
				d = d == 0 ? 0 : 1;
			}
			sum += d * d;
		}
		return Math.sqrt(sum);
	}
}
