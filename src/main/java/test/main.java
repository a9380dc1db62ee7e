/*
 * Drives the experiment: for each seed from 1 to 10 it opens a new sheet in two Writer workbooks,
 * runs SKMClusterer on every listed dataset whose run flag is 1, and writes that dataset's per-k
 * metrics and best-value comparison. Winners and rankings are reset at the start of each seed and
 * written at its end, and both workbooks are closed once after all seeds.
 */
package test;

public class main {

	public static void main(String[] args) throws Exception {

		// A single clusterer is reused, and its getters reflect only the last
		// buildClustererAndMetrics call, so each dataset's results are written before the next
		// dataset is processed.
		SKMClusterer clust = new SKMClusterer();
		Writer clusteringResults = new Writer("Clustering Results");
		Writer clusterComparison = new Writer("Cluster Comparison");
		
		//the max number of clusters
		int maxNrClust = 5;
		
		//the number of decimals for a number
		int decimals = 2;
		
		//k-fold cross validation
		int folds = 10;
		
		//test data
		Object[][] testData = {{"moodle disc 2 classes",true ,0},{"moodle disc 4 classes",true ,0},
				{"moodle num 2 classes",true ,0},{"moodle num 4 classes",true ,0},
				{"moodle course 1",false ,0},{"moodle course 4",false ,0},{"moodle course 5",false ,0},{"moodle course 7",false ,0},				
				{"moodle course 1 nom",true ,0},{"moodle course 4 nom",true ,0},{"moodle course 5 nom",true ,0},{"moodle course 7 nom",true ,0},
				
				{"student por no class",false ,0},{"student mat no class",false ,0},{"student por no class new",false ,0},{"student mat no class new",false ,0},
				{"student por nom",true ,0},{"student mat nom",true ,0},{"student por nom new",true ,0},{"student mat nom new",true ,0},				
				
				{"edb no class",false ,0},{"edb nom",true ,0},
				
				{"australian no class new",false ,0},{"balance scale no class",false ,0},{"ionosphere no class",false ,0},{"iris no class",false ,0}, 
				{"page blocks no class",false ,0},{"pima no class",false ,0},{"wdbc no class",false ,0},{"wine no class",false ,0},{"yeast no class new",false ,0},
				{"australian no class new",true ,0},{"balance scale no class",true ,0},{"ionosphere no class",true ,0},{"iris no class",true ,0}, 
				{"page blocks no class new",true ,0},{"pima no class",true ,0},{"wdbc no class",true ,0},{"wine no class",true ,0},
				{"yeast no class new",true ,0},
				
				{"autos",true,0},{"heart-c",true,0},{"heart-h",true,0},
				
				{"auto93",true ,1},{"autoMpg",true ,1},{"autoPrice",true ,1},{"bodyfat",true ,1},{"bolts",true ,1},{"cholesterol",true ,1},
				{"echoMonths",true ,1},{"fishcatch",true ,1},{"housing",true ,1},{"meta",true ,1},{"pbc",true ,1},{"pollution",true ,1},
				{"pwLinear",true ,1},{"strike",true ,1},{"veteran",true ,1},
				 
		};
		
		//section used for getting all the values from the metrics
		
		clusteringResults.setCellsToMerge(maxNrClust-1);
		clusterComparison.setCellsToMerge(maxNrClust-1);
		
		// The seed is passed to k-means, EM and XMeans, so each sheet repeats the whole run with
		// different starting points.
		for (int seed =1; seed < 11; seed++) {
			System.out.println("Seed : " + seed);
				clusteringResults.createNewSheet("seed " + seed,seed);
				clusterComparison.createNewSheet("seed " + seed,seed);
				clusteringResults.setCollumn(0);
				clusteringResults.setRow(0);
				clusterComparison.setRow(0);	
				clusterComparison.resetWinners();
				clusterComparison.resetRankings();
				// Each row is {dataset name, whether the class is used for accuracy evaluation,
				// run flag}. The same name can appear twice with different class settings, and
				// only rows flagged 1 are processed.
				for(Object[] objects : testData)
				{
					String file = (String)objects[0];
					boolean classClust = (Boolean)objects[1];
					int run = (Integer)objects[2];
					if(run == 1) {
						System.out.println("Processing : " + file);
						clust.buildClustererAndMetrics(file, classClust, maxNrClust, decimals, seed, folds);
						clusteringResults.printMetricsToFile(clust.getBestlMetrics(), clust.getMetricsArray(), file);
						clusterComparison.printComparisonToFile(clust.getBestlMetrics(), clust.getMetricsArray(), file, classClust);
					}
				}		
				// Written after all datasets of this seed, before the next seed resets them.
				clusterComparison.writeWinners();
				clusterComparison.writeRankings();
		} 	
		
	
	
	// Called once after the seed loop, so all ten sheets are written together.
	clusteringResults.writeAndClose();
	clusterComparison.writeAndClose();

	}

}
