/*
 * Runs SimpleKMeans on an ARFF dataset for every cluster count from 1 to maxNrClust, collecting
 * one metrics map per count, and records the cluster counts that EM and XMeans choose.
 * buildClustererAndMetrics fills the shared fields metricsArray, distortions and thumbRule, writes
 * a two-feature scatter of the last k-means run through Writer, and then calls computeBestMetrics,
 * which reduces those fields into bestlMetrics. The getters are only meaningful after that call.
 * For classification datasets the class attribute is hidden from the clusterers, and accuracy from
 * ClassificationViaClustering under cross-validation is added to each count's metrics.
 */
package test;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import weka.classifiers.Classifier;
import weka.classifiers.Evaluation;
import weka.classifiers.meta.ClassificationViaClustering;
import weka.clusterers.EM;
import weka.clusterers.SimpleKMeans;
import weka.clusterers.XMeans;
import weka.core.Instance;
import weka.core.Instances;
import weka.filters.Filter;
import weka.filters.unsupervised.attribute.Remove;
import weka.gui.explorer.ClassifierErrorsPlotInstances;
import weka.gui.explorer.ExplorerDefaults;

public class SKMClusterer {
	
	private String dataFile;
	/**
	 * One metrics map per tried cluster count: list index 0 holds k = 1, index 1 holds k = 2, and
	 * so on.
	 */
	private List<Map<String, Double>> metricsArray;
	/**
	 * Holds the best value of each metric key over all k, plus the cluster counts suggested by the
	 * jump method, the rule of thumb, XMeans and EM.
	 */
	private Map<String, Double> bestlMetrics;
	/**
	 * Index i holds the distortion for i clusters raised to minus y; index 0 is fixed at 0 so the
	 * jump from 0 to 1 cluster has a base to be measured against.
	 */
	private double [] distortions;
	/**
	 * Holds half the instance count until computeBestMetrics replaces it with the rounded square
	 * root of that value.
	 */
	private double thumbRule;
	private double emNrClust = 0;
	private double xmNrClust = 0;
	
	public SKMClusterer() {
		// The dataset root comes from the "results" system property, with a fixed local path as
		// the fallback; it must end with a separator because names are appended to it directly.
		dataFile = System.getProperty("results", "d:/licenta/proiect-licenta/results/");
	}
	
	public List<Map<String, Double>> getMetricsArray() {
		return metricsArray;
	}

	
	public Map<String, Double> getBestlMetrics() {
		return bestlMetrics;
	}

	public void buildClustererAndMetrics(String file, boolean classClust, int maxNrClust, int nrDecimals, int seed, int folds) throws Exception {
		
		SimpleKMeans simpleKMeans = new SimpleKMeans();
		EM em = new EM();
		
		XMeans xMeans = new XMeans();
		
		Reader dataset = new BufferedReader(new FileReader(this.dataFile + file + "/" + file + ".arff"));
		Instances data = new Instances(dataset);
		dataset.close();
		int [] assigments = null;
		Instance centroid = null;
		Instances centroids = null;
		int numClust = 0;
		
		ClusteringQualtyMetrics cqm = null;
		metricsArray = new ArrayList<Map<String, Double>>();
		distortions = new double[maxNrClust+1];
		// This is integer division of the attribute count, so 7 attributes give y = 3, which
		// serves as the jump method exponent.
		double y = data.numAttributes()/2;
		// getAssignments below only works when instance order is preserved; otherwise SimpleKMeans
		// throws.
		simpleKMeans.setPreserveInstancesOrder(true);
		
		simpleKMeans.setSeed(seed);
		
		// In this branch data keeps its class attribute for the accuracy evaluation, and each
		// clusterer gets a class-free copy. In the other branch the class column is dropped from
		// data itself, so every later run sees only the features.
		if(classClust) {
			data.setClassIndex(data.numAttributes() - 1);
			em.setSeed(seed);
			em.buildClusterer(removeClass(data));
			emNrClust = em.numberOfClusters();
			
			xMeans.setSeed(seed);
			xMeans.setMaxNumClusters(maxNrClust);
			xMeans.buildClusterer(removeClass(data));
			xmNrClust = xMeans.numberOfClusters();
			
		}
		else {
			data.setClassIndex(data.numAttributes() - 1);
			
			xMeans.setSeed(seed);
			xMeans.setMaxNumClusters(maxNrClust);
			data = removeClass(data);
			xMeans.buildClusterer(data);
			xmNrClust = xMeans.numberOfClusters();
			
			em.setSeed(seed);
			em.buildClusterer(data);
			emNrClust = em.numberOfClusters();
		}
			
		
		for(int i = 1; i <= maxNrClust; i++) {
			
			cqm = new ClusteringQualtyMetrics();
			simpleKMeans.setNumClusters(i);			
			
			if(classClust) {
				simpleKMeans.buildClusterer(removeClass(data));
			}
			else {
				simpleKMeans.buildClusterer(data);
			}
			assigments = simpleKMeans.getAssignments();
			
			// With one cluster the centroid is the mean of all the data; it is kept as the
			// reference point passed to the metrics of every later k.
			if(i==1) {
				centroid = simpleKMeans.getClusterCentroids().instance(0);
			}
			centroids = simpleKMeans.getClusterCentroids();
			numClust = simpleKMeans.getNumClusters();
			cqm.calculateInternalMetrics(numClust, data, assigments, centroids, centroid);
			//get external metrics if the dataset is classification
			if(classClust) {
				ClassificationViaClustering cvc = new ClassificationViaClustering();
				cvc.setClusterer(simpleKMeans);
				
				cvc.buildClassifier(data);
				// When there are fewer instances than folds, the fold count drops to the instance
				// count, so each instance forms its own fold.
				if(data.numInstances() < folds)
					cqm.calculateAccuracy(getAccuracy(data.numInstances(),file,cvc));
				else {
					cqm.calculateAccuracy(getAccuracy(folds,file,cvc));
				}
			}			
			cqm.formatResult(nrDecimals);
			metricsArray.add(cqm.getInternalMetrics());
			
			//transformed distortion used by the jump method
			distortions[i] = cqm.getDistortion(simpleKMeans.getClusterCentroids(), numClust, data, assigments);
			// For example, a distortion of 4 with y = 2 becomes 4^-2 = 0.0625, so tighter clusters
			// give larger transformed values.
			distortions[i] = Math.pow(distortions[i], -y);
		}
		
		distortions[0] = 0;
		// Integer division: 150 instances give 75.
		thumbRule = data.numInstances()/2;
		// The scan leaves the attribute with the most distinct values in index1 and the previous
		// leader in index2; these two attributes become the plot axes.
		int max1 = -1, index1 = 0, max2 = -1, index2 = 0;
		
		for(int j = 0; j < data.numAttributes(); j ++) {
			if(max1 < data.numDistinctValues(j)) {
				max2 = max1;
				index2 = index1;
				
				max1 = data.numDistinctValues(j);
				index1 = j;
			}	
		}
		// Uses the centroids and assignments left by the last loop pass, that is, k = maxNrClust.
		prepareDataAndWriteXml(numClust, data, assigments, centroids, index1, index2);
		
		computeBestMetrics();
	}

	/**
	 * Builds rows of [cluster, feat1 value, feat2 value]: first every instance, grouped by
	 * ascending cluster number, then one row per centroid, so the array has numInstances +
	 * numClust rows. The two attribute names joined by a hyphen label the output.
	 */
	private void prepareDataAndWriteXml(int numClust, Instances data,
			int[] assigments, Instances centroids, int feat1, int feat2) throws Exception {
		int totalInstaces = data.numInstances() + centroids.numInstances();  
		Object [][] instances = new Object [totalInstaces][3];
		int index = 0;
		for(int k = 0; k < numClust; k++) {
			for(int i=0; i < data.numInstances(); i++) {
				if(assigments[i] == k) {
					double valFeat1 = data.instance(i).value(feat1);
					double valFeat2 = data.instance(i).value(feat2);
					instances[index][0] = k;
					instances[index][1] = valFeat1;
					instances[index][2] = valFeat2;
					index++;
				}
			}
		}
		
		for(int k = 0; k < numClust; k++) {
			double valFeat1 = centroids.instance(k).value(feat1);
			double valFeat2 = centroids.instance(k).value(feat2);
			instances [index][0] = k;
			instances [index][1] = valFeat1;
			instances [index][2] = valFeat2;
			index++;
		}
		
		
		StringBuilder featNames = new StringBuilder(data.instance(0).attribute(feat1).name());
		featNames.append("-").append(data.instance(0).attribute(feat2).name());
		Writer.writeXml(featNames.toString(), instances);
	}

	public void printResults(boolean console, int decimalPoint, boolean sendResults) {

		
	}
	
	/**
	 * Each metric starts at a sentinel so that the first compared value wins. Keys containing
	 * "min" start at 9999999, plain "max" keys at -9999999, and "max-dif" keys at -9999999 with an
	 * elbow index of 0. All other keys are set to -1 and are never updated. This method reads
	 * metricsArray, distortions and thumbRule, so it must run after buildClustererAndMetrics.
	 */
	public void computeBestMetrics() {
		Map<String, Double> elbowIndex = new HashMap<String, Double>();
		this.bestlMetrics = new LinkedHashMap<String, Double>();
		Map<String, Double> cqm = metricsArray.get(0);
		
		for(String key : cqm.keySet()) {
			if(key.contains("min")) {
				this.bestlMetrics.put(key, 9999999.0);
			}
			else {
				if(key.contains("max") && !key.contains("max-dif")) {
					this.bestlMetrics.put(key, -9999999.0);
				}
				else {
					if(key.contains("max-dif")) {
						this.bestlMetrics.put(key, -9999999.0);
						elbowIndex.put(key, 0.0);
					}
					else {
						this.bestlMetrics.put(key, -1.0);
					}
				}
			}
		}
		
		for(int i = 1; i < this.metricsArray.size(); i++) {
			Map<String, Double> metrics = this.metricsArray.get(i);
			for(String key : metrics.keySet()) {
				if(key.contains("max-dif")) {
					// A second difference needs a neighbour on each side, so only list indexes 2
					// to size-2 are tried. For example, values 10, 6, 5 give 5 - 12 + 10 = 3; the
					// largest such curvature wins.
					if(i > 1 && i < this.metricsArray.size() - 1) {
						double a = this.metricsArray.get(i+1).get(key);
						double b = this.metricsArray.get(i).get(key);
						double c = this.metricsArray.get(i-1).get(key);
						
						double dif = a - 2*b + c;
						if(this.bestlMetrics.get(key) < dif) {
							this.bestlMetrics.put(key, dif);
							elbowIndex.put(key, (double) i);
						}
					}
				}
				else {
					if(key.contains("min")) {
						if(this.bestlMetrics.get(key) > metrics.get(key)) {
								this.bestlMetrics.put(key, metrics.get(key));
							}
					}
					else {
						if(key.contains("max") && !key.contains("max-dif")) {
							if(this.bestlMetrics.get(key) < metrics.get(key)) {
								this.bestlMetrics.put(key, metrics.get(key));
							}
						}
					}
				}
				
			}
		}
		
		// Each "max-dif" entry ends up holding the list index where the largest curvature
		// occurred, not the curvature itself.
		for(String key : this.bestlMetrics.keySet()) {
			if(key.contains("max-dif")) {
				this.bestlMetrics.put(key, elbowIndex.get(key));
			}
		}
		
		//Jump method
		double max = -1;
		double k = 0;
		// The jump method picks the largest rise between consecutive transformed distortions: [0,
		// 0.5, 0.9, 1.0] gives jumps 0.5, 0.4 and 0.1, so k = 1.
		for(int i = 1; i< this.distortions.length; i++) {
			double jump = this.distortions[i] - this.distortions[i-1];
			if(max < jump) {
				max = jump;
				k = i;
			}
		}
		this.bestlMetrics.put("JumpMethod", k);
		// For example, 75 becomes sqrt(75) ≈ 8.66, which rounds to 9.
		this.thumbRule = Math.round(Math.sqrt(thumbRule));
		this.bestlMetrics.put("ThumbRule", this.thumbRule);
		this.bestlMetrics.put("XMeans", this.xmNrClust);
		this.bestlMetrics.put("EM", this.emNrClust);
	}
	
	
	/**
	 * Reloads the file so the caller's data stays unshuffled, shuffles with the fixed seed 1 and
	 * stratifies, then runs numFolds-fold cross-validation. On each fold it trains cvc on the
	 * training split and passes every test instance through the plot helper, which records the
	 * prediction in eval. It returns the percent correct accumulated over all folds.
	 */
	public double getAccuracy(int numFolds, String file, Classifier cvc) throws Exception {
		Reader dataset = new BufferedReader(new FileReader(this.dataFile + file + "/" +file + ".arff"));
		Instances data = new Instances(dataset);
		dataset.close();
		
		Random random = new Random();
		random.setSeed(1);
		 
		data.setClassIndex(data.numAttributes()-1);
		data.randomize(random);
		data.stratify(numFolds);
        
		ClassifierErrorsPlotInstances plotInstances = ExplorerDefaults.getClassifierErrorsPlotInstances();
		plotInstances.setInstances(data);
		plotInstances.setClassifier(cvc);
		plotInstances.setClassIndex(data.classIndex());
		plotInstances.setSaveForVisualization(true);
		plotInstances.setPointSizeProportionalToMargin(false);
		
		Evaluation eval = new Evaluation(data, null);
		eval.setPriors(data);

		plotInstances.setInstances(data);
		plotInstances.setClassifier(cvc);
		plotInstances.setClassIndex(data.classIndex());
		plotInstances.setEvaluation(eval);

		for (int fold = 0; fold < numFolds; fold++) {
			Instances train = data.trainCV(numFolds, fold, random);
			
			eval.setPriors(train);
			cvc.buildClassifier(train);

			Instances test = data.testCV(numFolds, fold);
			for (int jj = 0; jj < test.numInstances(); jj++) {
				plotInstances.process(test.instance(jj), cvc, eval);
			}
		}
		return eval.pctCorrect();
	}
	
	/**
	 * Returns the input unchanged when no class is set. Otherwise it drops the class column with
	 * Remove, whose index string is 1-based, hence the +1. If filtering fails it prints the trace
	 * and returns null.
	 */
	private Instances removeClass(Instances inst) {
		Remove af = new Remove();
		Instances retI = null;
		try {
			if(inst.classIndex() < 0) {
				retI = inst;
			}
			else {
				StringBuilder s = new StringBuilder();		
				s.append(inst.classIndex() + 1);
				af.setAttributeIndices(s.toString());
				af.setInvertSelection(false);
				af.setInputFormat(inst);
				retI = Filter.useFilter(inst, af);
			}
		} catch (Exception e) {
		
			e.printStackTrace();
		}
			
		
		return retI;
	}
	
	
}
