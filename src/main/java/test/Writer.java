/*
 * Writes clustering evaluation results into a JExcelAPI (.xls) workbook, and separately writes
 * cluster assignments into an XML file. The constructor opens one workbook. A sheet must then be
 * created before any cell is written. The caller sets cellsToMerge and calls either
 * printMetricsToFile for each dataset (a block of per-cluster-count metrics with votes and each
 * method's prediction) or printComparisonToFile for each dataset (one row comparing all methods
 * against a consensus). writeWinners and writeRankings summarise the comparison rows. The rows and
 * collumn fields form a shared cursor that each print method reads and advances, winners is an
 * accumulator filled by printComparisonToFile, and nothing reaches disk until writeAndClose.
 */
package test;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Writer {
	/**
	 * Highest column offset a printMetricsToFile block spans, and the top index of both voting
	 * arrays; it must be at least metricsArray.size() - 1, since voting is indexed by list
	 * position up to that value.
	 */
	private int cellsToMerge;
	private WritableWorkbook writableWorkbook;
	private WritableSheet writableSheet;
	/**
	 * Per-method count of datasets whose prediction entered the consensus list in
	 * printComparisonToFile: index 0 is the metric vote, then jump, silhouette, SSE elbow,
	 * Ball-Hall elbow, thumb rule, accuracy, XMeans and EM, matching sheet columns 3, 5, ... 19;
	 * null until resetWinners runs.
	 */
	private int[] winners;
	/**
	 * Dense rank of each winners entry, filled by writeRankings; null until resetRankings runs.
	 */
	private int[] rankings;
	/**
	 * Shared write cursor: in printMetricsToFile it is the top-left corner of the next block, in
	 * printComparisonToFile the next data row.
	 */
	int rows, collumn;
	
	/**
	 * Creates the workbook under a "clustering results" subfolder of the folder given by the
	 * "results" system property, named after dataFile; the cursor starts at row 0, column 0.
	 */
	public Writer(String dataFile) {
		String location = System.getProperty("results", "d:/licenta/proiect-licenta/results/");
		File exlFile = new File(location + "clustering results/" + dataFile + ".xls");
		try {
			this.writableWorkbook = Workbook.createWorkbook(exlFile);
		} catch (IOException e) {
			// Without a workbook no sheet can be written, so the run stops here with the cause.
			throw new RuntimeException(e);
		}
		this.rows = 0; this.collumn = 0;
	}
	
	/**
	 * Every later write goes to the sheet created last, so this must run before any print or write
	 * method, or writableSheet is null.
	 */
	public void createNewSheet(String name, int index){
		this.writableSheet = this.writableWorkbook.createSheet(name ,index);
	}
	public void setRow(int row) {this.rows = row;}
	public void setCollumn(int collumn) {this.collumn = collumn;}
	public int getRows(){return this.rows;} 
	public int getCollumn(){return this.collumn;} 
	public void setCellsToMerge(int cellsToMerge){this.cellsToMerge = cellsToMerge;}
	/**
	 * Must run before printComparisonToFile, which increments these nine counters; calling it
	 * again starts a new tally.
	 */
	public void resetWinners(){this.winners = new int[9];}
	/**
	 * Must run before writeRankings, which fills these nine slots.
	 */
	public void resetRankings(){this.rankings = new int[9];}
	
	/**
	 * Flushes all sheets to the .xls file and closes the workbook; write and I/O failures are only
	 * printed, so the caller cannot detect them, and no cell may be added afterwards.
	 */
	public void writeAndClose(){
		try {
			writableWorkbook.write();
			writableWorkbook.close();
		} catch (WriteException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Prints each map's keys and values to standard output, numbering maps from 1 in list order;
	 * the workbook is not touched.
	 */
	public void printMetricsToConsole(List<Map<String, Double>> metricsArray){
		int i=1;
		for(Map<String, Double> cqm : metricsArray){
			System.out.println();
			System.out.println("Cluster " + i++);
			for(String key : cqm.keySet()){
				System.out.print(key + " : ");
				System.out.println(cqm.get(key));
			}
		}
	}

	/**
	 * Writes one dataset block at the cursor: a title, one row per metric name and one column per
	 * list position from 1 on. Cells equal to the best value turn blue and vote for their column;
	 * below come the vote totals, the winning cluster count(s) and each single method's
	 * prediction, then the cursor moves to the next block slot.
	 */
	public void printMetricsToFile(Map<String, Double> bestlMetrics ,List<Map<String, Double>> metricsArray, 
			String dataset) throws Exception {
		// One vote counter per column offset; index 0 stays unused because list position 0 gets no
		// column.
		int[] voting = new int[this.cellsToMerge + 1];
		
		// Block stride: 6 columns to the right, or 27 rows down once a row of blocks is complete.
		int shiftRow = 27, shiftCol = 6;
		WritableCellFormat cellFormat = new WritableCellFormat();
		NumberFormat decimalNo = new NumberFormat("0.00");
		WritableCellFormat colorFormat = new WritableCellFormat(decimalNo);
		WritableCellFormat cellNumFormat = new WritableCellFormat(decimalNo);
		WritableFont cellFont = new WritableFont(cellNumFormat.getFont());
		WritableCellFormat cellBorder = new WritableCellFormat();
		cellBorder.setBorder(Border.ALL, BorderLineStyle.THIN);
		
		Label label = null;
		jxl.write.Number number = null;
		
		cellFont.setColour(Colour.BLUE);
		colorFormat.setAlignment(Alignment.CENTRE);
		colorFormat.setFont(cellFont);
				
		writableSheet.setColumnView(collumn + 0, 30);
		cellFormat.setAlignment(Alignment.CENTRE);
		cellNumFormat.setAlignment(Alignment.CENTRE);
		cellBorder.setAlignment(Alignment.CENTRE);
		
		// The dataset title spans columns 0 through cellsToMerge, and the "Number of clusters"
		// heading spans 1 through cellsToMerge, over the value columns.
		writableSheet.mergeCells(collumn + 0, rows + 0, collumn + cellsToMerge, rows + 0);
		writableSheet.mergeCells(collumn + 1, rows + 1, collumn + cellsToMerge, rows + 1);
		
		label = new Label(collumn + 0, rows + 0, dataset, cellBorder);
		writableSheet.addCell(label);
		
		label = new Label(collumn + 1, rows + 1, "Number of clusters", cellFormat);
		writableSheet.addCell(label);
				
		label = new Label(collumn + 0, rows + 2, "Clustering metrics", cellFormat);
		writableSheet.addCell(label);
		
		int rowIndex = 3;
		// Metric names come from the first map's key order; the values written below line up with
		// these labels only if every map iterates its keys in that same order.
		for(String key : metricsArray.get(0).keySet()){
			label = new Label(collumn + 0, rows + rowIndex, key, cellFormat);
			writableSheet.addCell(label);
			rowIndex++;
		}
		
		// Skips one blank row, so rowIndex now points at the Voting row.
		rowIndex++;
		label = new Label(collumn + 0, rows + rowIndex, "Voting", cellFormat);
		writableSheet.addCell(label);
		
		// Position 0 is skipped and column i is headed i + 1, so position 1 appears under header
		// 2, position 2 under header 3.
		for(int i=1;i < metricsArray.size();i++){
			int row=2;
			int col=i;
			
			number = new jxl.write.Number(collumn+col, rows+row, i+1, cellFormat);
			writableSheet.addCell(number);
			
			Map<String, Double> cqm = metricsArray.get(i);
			for(String key : cqm.keySet()){
				double metric = cqm.get(key);
				double bestMetric = bestlMetrics.get(key);
				
				// For max-dif keys the best entry holds a list position rather than a value, so
				// the cell wins when that position equals i; the SSE and Ball-Hall max-dif keys
				// are kept out here and reported later as elbow predictions.
				if(key.contains("max-dif") 
						&& bestMetric == i 
						&& (!key.contains("Sum of sqared errors (max-dif)") && !key.contains("Ball Hall index (max-dif)"))){
					number = new jxl.write.Number(collumn+col, rows + ++row, metric, colorFormat);
					writableSheet.addCell(number);
					voting[col]++;
				} else if(metric == bestMetric
						&& (!key.contains("Silhuete index (max)") && !key.contains("Accuracy"))){
					// Other keys win on exact equality with the best value, but keys containing
					// the silhouette or accuracy names cannot vote through this branch; those are
					// reported separately further down.
					number = new jxl.write.Number(collumn+col, rows + ++row, metric, colorFormat);
					writableSheet.addCell(number);
					voting[col]++;
				} else {
					number = new jxl.write.Number(collumn+col, rows + ++row, metric, cellFormat);
					writableSheet.addCell(number);
				}
			}	
		}
		
		// Strict < keeps the first column with the top count, and optClust is then raised by one
		// to turn the offset into a cluster count. Example: votes [_, 3, 5, 5] give max 5 at
		// offset 2, so optClust becomes 3. Totals are written for every offset up to cellsToMerge,
		// including columns with no metrics.
		int max=-1, optClust = 0;
		for(int j=1;j<voting.length;j++){
			if(max<voting[j] ){
				max = voting[j];
				optClust = j;
			}
			number = new jxl.write.Number(collumn+j, rows + rowIndex, voting[j], cellFormat);
			writableSheet.addCell(number);
		}
		optClust++;
		rowIndex = rowIndex + 2;
		label = new Label(collumn+0, rows + rowIndex, "Optimal nr. clust with voting", cellFormat);
		writableSheet.addCell(label);
		
		//check more then 1 winner in voting
		int nrOfOptClust = 0;
		// Collects every offset reaching the maximum as a cluster count; with the votes above this
		// gives "3,4," and nrOfOptClust 2, and the trailing comma is then cut.
		String moreClust = "";
		for(int j=1;j<voting.length;j++){
			if(max == voting[j]){
				nrOfOptClust++;
				moreClust += (j+1) + ",";
			}	
		} if(moreClust.length() > 1) moreClust = moreClust.substring(0, moreClust.length()-1);
		// A single winner is written as a number, a tie as the comma-separated text.
		if(nrOfOptClust == 1){
			number = new jxl.write.Number(collumn+1, rows + rowIndex, optClust, cellFormat);
			writableSheet.addCell(number);
		} else{ 
			label = new Label(collumn+1, rows + rowIndex, moreClust, cellFormat);
			writableSheet.addCell(label);
		}
		// Shows the top vote count and bestlMetrics' size less 8, joined by one backslash, since
		// the Java literal "\\" is a single character.
		label = new Label(collumn+2, rows + rowIndex, max + "\\" + (bestlMetrics.size()-8), cellFormat);
		writableSheet.addCell(label);
		
		// Counts list positions up to and including the first map whose silhouette equals the best
		// one, which yields that position plus one, its cluster count; with no match it ends at
		// the list size. Every map must hold this key, as unboxing a missing value throws.
		int silhouetePred = 0;
		for(int i=0;i<metricsArray.size();i++){
			silhouetePred++;
			double metric = metricsArray.get(i).get("Silhuete index (max)");
			double bestMetric = bestlMetrics.get("Silhuete index (max)");
			if(metric == bestMetric){
				break;
			}
		}
		
		// Same search for accuracy; it stays 0 when the first map has no accuracy key.
		int accPred = 0;
		if(metricsArray.get(0).containsKey("Accuracy (max)")){
			for(int i=0;i<metricsArray.size();i++){
				accPred++;
				double metric = metricsArray.get(i).get("Accuracy (max)");
				double bestMetric = bestlMetrics.get("Accuracy (max)");
				if(metric == bestMetric){
					break;
				}
			}
		}
		
		label = new Label(collumn+0, rows + ++rowIndex, "Jump Statistic", cellFormat);
		writableSheet.addCell(label);
		// Jump, thumb rule, XMeans and EM values are written as stored; a missing key makes
		// unboxing throw.
		number = new jxl.write.Number(collumn+1, rows + rowIndex, bestlMetrics.get("JumpMethod"), cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "Silhuete", cellFormat);
		writableSheet.addCell(label);
		number = new jxl.write.Number(collumn+1, rows + rowIndex, silhouetePred, cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "Ellbow SSE", cellFormat);
		writableSheet.addCell(label);
		// The best SSE max-dif entry is a list position, so adding 1 converts it to a cluster
		// count, matching the column headers; the Ball-Hall row does the same.
		number = new jxl.write.Number(collumn+1 , rows + rowIndex, bestlMetrics.get("Sum of sqared errors (max-dif)") + 1, cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "Ellbow Ball-Hal", cellFormat);
		writableSheet.addCell(label);
		number = new jxl.write.Number(collumn+1, rows + rowIndex, bestlMetrics.get("Ball Hall index (max-dif)") + 1, cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "Rule of thumb", cellFormat);
		writableSheet.addCell(label);
		number = new jxl.write.Number(collumn+1, rows + rowIndex, bestlMetrics.get("ThumbRule"), cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "Accuracy", cellFormat);
		writableSheet.addCell(label);
		number = new jxl.write.Number(collumn+1, rows + rowIndex, accPred, cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "XMeans", cellFormat);
		writableSheet.addCell(label);
		number = new jxl.write.Number(collumn+1, rows + rowIndex, bestlMetrics.get("XMeans"), cellFormat);
		writableSheet.addCell(number);
		
		label = new Label(collumn+0, rows + ++rowIndex, "EM", cellFormat);
		writableSheet.addCell(label);
		number = new jxl.write.Number(collumn+1, rows + rowIndex, bestlMetrics.get("EM"), cellFormat);
		writableSheet.addCell(number);
		
		// A dataset whose name holds either string ends a row of blocks: the cursor drops 27 rows
		// and returns to column 0; any other dataset puts the next block 6 columns to the right.
		if(dataset.contains("moodle course 7") || dataset.contains("student mat")){
			rows = rows + shiftRow; collumn = 0;	
		}else{
			collumn = collumn + shiftCol;
		}
	}
	
	/**
	 * Writes one summary row per dataset: the metric-vote winner(s), each single method's
	 * prediction, the cluster count(s) most methods agree on and that share. Each prediction found
	 * in the consensus list is redrawn in blue and increments its winners counter. The first call
	 * on a sheet also writes the header row.
	 */
	public void printComparisonToFile(Map<String, Double> bestlMetrics, List<Map<String, Double>> metricsArray, 
			String dataset, boolean classClust) throws Exception {
		
		// Same vote as printMetricsToFile, without writing cells; voting[i] counts wins at list
		// position i.
		int[] voting = new int[this.cellsToMerge + 1];
		final int nrMethods = 9;
		
		WritableCellFormat cellFormat = new WritableCellFormat();
		WritableCellFormat colorFormat = new WritableCellFormat();
		WritableCellFormat cellNumFormat = new WritableCellFormat();
		WritableCellFormat cellNumPercentFormat = new WritableCellFormat(NumberFormats.PERCENT_INTEGER);
		WritableFont cellFont = new WritableFont(cellNumFormat.getFont());
		// Maps a predicted cluster count to the number of methods choosing it; the vote result
		// counts once, and on a tie each tied count gets 1.
		Map<Integer, Integer> ocurences = new HashMap<>();
		
		Label label = null;
		jxl.write.Number number = null;
		
		cellFont.setColour(Colour.BLUE);
		colorFormat.setAlignment(Alignment.CENTRE);
		colorFormat.setFont(cellFont);
		cellFormat.setAlignment(Alignment.CENTRE);
		cellNumFormat.setAlignment(Alignment.CENTRE);
		cellNumPercentFormat.setAlignment(Alignment.CENTRE);
		
		for(int i=1;i < metricsArray.size();i++){
			Map<String, Double> cqm = metricsArray.get(i);
			for(String key : cqm.keySet()){
				double metric = cqm.get(key);
				double bestMetric = bestlMetrics.get(key);
				
				if(key.contains("max-dif") 
						&& bestMetric == i 
						&& (!key.contains("Sum of sqared errors (max-dif)") && !key.contains("Ball Hall index (max-dif)"))){
					voting[i]++;
				} else if(metric == bestMetric
						&& (!key.contains("Silhuete index (max)") && !key.contains("Accuracy"))){
					voting[i]++;
				} 
			}	
		}
		
		int max=-1, optClust = 0;
		for(int j=1;j<voting.length;j++){
			if(max<voting[j] ){
				max = voting[j];
				optClust = j;
			}
		}
		optClust++;
		//check more then 1 winner in voting
		int nrOfOptClust = 0;
		String moreClust = "";
		for(int j=1;j<voting.length;j++){
			if(max == voting[j]){
				nrOfOptClust++;
				moreClust += (j+1) + ",";
			}	
		} if(moreClust.length() > 1) moreClust = moreClust.substring(0, moreClust.length()-1);
		
		int silhouetePred = 0;
		for(int i=0;i<metricsArray.size();i++){
			silhouetePred++;
			double metric = metricsArray.get(i).get("Silhuete index (max)");
			double bestMetric = bestlMetrics.get("Silhuete index (max)");
			if(metric == bestMetric){
				break;
			}
		}
		
		int accPred = 0;
		if(metricsArray.get(0).containsKey("Accuracy (max)")){
			for(int i=0;i<metricsArray.size();i++){
				accPred++;
				double metric = metricsArray.get(i).get("Accuracy (max)");
				double bestMetric = bestlMetrics.get("Accuracy (max)");
				if(metric == bestMetric){
					break;
				}
			}
		}
		
		// rows is 0 only before the first dataset on this sheet, so headers go to row 1 and data
		// starts at row 2; the VS columns between methods get no data-row cells.
		if(this.rows == 0){
			writableSheet.setColumnView(0, 15);
			label = new Label(0, 1, "Class type", cellFormat);
			writableSheet.addCell(label);
			
			writableSheet.setColumnView(1, 30);
			label = new Label(1, 1, "Data", cellFormat);
			writableSheet.addCell(label);
	
			writableSheet.mergeCells(2, 1, 3, 1);
			label = new Label(2, 1, "All metrics with voting", cellFormat);
			writableSheet.addCell(label);
			label = new Label(4, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			writableSheet.setColumnView(5, 15);
			label = new Label(5, 1, "Jump Statistic", cellFormat);
			writableSheet.addCell(label);
			label = new Label(6, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			label = new Label(7, 1, "Silhuete", cellFormat);
			writableSheet.addCell(label);
			label = new Label(8, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			writableSheet.setColumnView(9, 15);
			label = new Label(9, 1, "Ellbow SSE", cellFormat);
			writableSheet.addCell(label);
			label = new Label(10, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			writableSheet.setColumnView(11, 15);
			label = new Label(11, 1, "Ellbow Ball-Hall", cellFormat);
			writableSheet.addCell(label);
			label = new Label(12, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			writableSheet.setColumnView(13, 15);
			label = new Label(13, 1, "Thumb Rule", cellFormat);
			writableSheet.addCell(label);
			label = new Label(14, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			label = new Label(15, 1, "Accuracy", cellFormat);
			writableSheet.addCell(label);
			label = new Label(16, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			label = new Label(17, 1, "XMeans", cellFormat);
			writableSheet.addCell(label);
			label = new Label(18, 1, "VS", cellFormat);
			writableSheet.addCell(label);
			
			label = new Label(19, 1, "EM", cellFormat);
			writableSheet.addCell(label);
			
			writableSheet.mergeCells(21, 1, 23, 1);
			label = new Label(21, 1, "Predicted number of clusters", cellFormat);
			writableSheet.addCell(label);
			this.rows = this.rows + 2;
		}
		
		// Both labels go to column 0 of the same row, so for an "edb" dataset the cell ends as
		// "nominal 5c".
		if(classClust){
			label = new Label(0, this.rows, "nominal 2c", cellFormat);
			writableSheet.addCell(label);
			if(dataset.contains("edb")){
				label = new Label(0, this.rows, "nominal 5c", cellFormat);
				writableSheet.addCell(label);
			}	
		}else{ 
			label = new Label(0, this.rows, "numerical", cellFormat);
			writableSheet.addCell(label);
		}
		label = new Label(1, this.rows, dataset, cellFormat);
		writableSheet.addCell(label);
		
		// The leading space keeps this a text cell showing votes and bestlMetrics' size less 8.
		label = new Label(2, this.rows, " " + max + "\\" + (bestlMetrics.size() - 8), cellFormat);
		writableSheet.addCell(label);
		// On a tie each listed count enters the map with 1; parseInt succeeds because moreClust is
		// built only from j + 1 values and commas.
		if(nrOfOptClust != 1){ 
			label = new Label(3, this.rows, moreClust, cellFormat);
			writableSheet.addCell(label);
			String[] clustsString = moreClust.split(",");
			for(int i=0;i<clustsString.length;i++){
				ocurences.put(Integer.parseInt(clustsString[i]), 1);
			}
		} else {
			number = new jxl.write.Number(3, this.rows, optClust, cellFormat);
			writableSheet.addCell(number);
			ocurences.put(optClust, 1);
		}
		
		// Each method's prediction is truncated to an int and adds one to its count; the elbow
		// values get +1 to turn a list position into a cluster count. accPred is not counted, so
		// seven single methods plus the vote result enter the map.
		int jump = (int) bestlMetrics.get("JumpMethod").doubleValue();
		if(ocurences.containsKey(jump)){
			ocurences.put(jump, ocurences.get(jump)+1);
		}else{
			ocurences.put(jump, 1);
		}
		if(ocurences.containsKey(silhouetePred)){
			ocurences.put(silhouetePred, ocurences.get(silhouetePred)+1);
		}else{
			ocurences.put(silhouetePred, 1);
		}
		int sse = (int) bestlMetrics.get("Sum of sqared errors (max-dif)").doubleValue() + 1;
		if(ocurences.containsKey(sse)){
			ocurences.put(sse, ocurences.get(sse)+1);
		}else{
			ocurences.put(sse, 1);
		}
		int ebh = (int) bestlMetrics.get("Ball Hall index (max-dif)").doubleValue() + 1;
		if(ocurences.containsKey(ebh)){
			ocurences.put(ebh, ocurences.get(ebh)+1);
		}else{
			ocurences.put(ebh, 1);
		}
		int thumb = (int) bestlMetrics.get("ThumbRule").doubleValue();
		if(ocurences.containsKey(thumb)){
			ocurences.put(thumb, ocurences.get(thumb)+1);
		}else{
			ocurences.put(thumb, 1);
		}
		int xm = (int) bestlMetrics.get("XMeans").doubleValue();
		if(ocurences.containsKey(xm)){
			ocurences.put(xm, ocurences.get(xm)+1);
		}else{
			ocurences.put(xm, 1);
		}
		int em = (int) bestlMetrics.get("EM").doubleValue();
		if(ocurences.containsKey(em)){
			ocurences.put(em, ocurences.get(em)+1);
		}else{
			ocurences.put(em, 1);
		}
		
		// maxOc is the highest agreement count; predClust then lists every count reaching it, in
		// the map's iteration order.
		int maxOc=0;
		for(int key : ocurences.keySet()){
			if(ocurences.get(key)>maxOc){
				maxOc=ocurences.get(key);
			}
		}
		String predClust = "";
		for(int key : ocurences.keySet()){
			if(ocurences.get(key)==maxOc){
				predClust += key + ",";
			}
		}
		
		// Length above 2 means several counts or one count of two or more digits, written as text;
		// otherwise it is one digit plus a comma, so cutting the comma leaves a number. Example:
		// "3," becomes 3.0, while "3,5," becomes the label "3,5".
		if(predClust.length()>2){
			predClust = predClust.substring(0, predClust.length()-1);
			label = new Label(21, this.rows, predClust, cellFormat);
			writableSheet.addCell(label);
		} else {
			predClust = predClust.substring(0, predClust.length()-1);
			number = new jxl.write.Number(21, this.rows, Double.parseDouble(predClust) , cellFormat);
			writableSheet.addCell(number);
		}
		// The denominator is fixed at nrMethods, 9, whatever the number of entries added to the
		// map.
		label = new Label(22, this.rows, maxOc + "\\" + nrMethods, cellFormat);
		writableSheet.addCell(label);
		// Integer division runs before the scale back, so the share is truncated to whole
		// percents: maxOc 4 gives 400 / 9 = 44, then 0.44, shown as 44% by PERCENT_INTEGER.
		double percentage = (maxOc*100/nrMethods)/100.00;
		number = new jxl.write.Number(23, this.rows, percentage, cellNumPercentFormat);
		writableSheet.addCell(number);
		
		// Commas around the list and each prediction make the test match whole entries, so 2 does not
		// match "12".
		String predList = "," + predClust + ",";
		// On a vote tie the cell turns blue and counts as a win when any tied count is in the
		// consensus list; otherwise the plain cell written above stays.
		if(nrOfOptClust != 1){ 
			String[] splits = moreClust.split(",");
			boolean ok = false;
			for(int i=0;i<splits.length;i++){
				if(predList.contains("," + splits[i] + ",")){
					ok = true;
					break;
				}
			}
			if(ok){
				label = new Label(3, this.rows, moreClust, colorFormat);
				writableSheet.addCell(label);
				winners[0]++;
			}
		} else {
			// A single vote winner is rewritten either way, blue and counted as a win only when it
			// is in the list.
			if(predList.contains("," + optClust + ",")){
				number = new jxl.write.Number(3, this.rows, optClust, colorFormat);
				writableSheet.addCell(number);
				winners[0]++;
			} else {
				number = new jxl.write.Number(3, this.rows, optClust, cellFormat);
				writableSheet.addCell(number);
			}
		}
		
		// Each method column repeats the same test; winners indices 1 to 8 follow columns 5, 7,
		// ... 19.
		if(predList.contains("," + jump + ",")){
			number = new jxl.write.Number(5, this.rows, jump, colorFormat);
			writableSheet.addCell(number);
			winners[1]++;
		} else {
			number = new jxl.write.Number(5, this.rows, jump, cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + silhouetePred + ",")){
			number = new jxl.write.Number(7, this.rows, silhouetePred, colorFormat);
			writableSheet.addCell(number);
			winners[2]++;
		} else {
			number = new jxl.write.Number(7, this.rows, silhouetePred, cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + sse + ",")){
			number = new jxl.write.Number(9, this.rows, sse, colorFormat);
			writableSheet.addCell(number);
			winners[3]++;
		} else {
			number = new jxl.write.Number(9, this.rows, sse, cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + ebh + ",")){
			number = new jxl.write.Number(11, this.rows, ebh, colorFormat);
			writableSheet.addCell(number);
			winners[4]++;
		} else {
			number = new jxl.write.Number(11, this.rows, ebh, cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + thumb + ",")){
			number = new jxl.write.Number(13, this.rows, thumb, colorFormat);
			writableSheet.addCell(number);
			winners[5]++;
		} else {
			number = new jxl.write.Number(13, this.rows, thumb, cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + accPred + ",")){
			number = new jxl.write.Number(15, this.rows, accPred, colorFormat);
			writableSheet.addCell(number);
			winners[6]++;
		} else {
			number = new jxl.write.Number(15, this.rows, accPred, cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + xm + ",")){
			// XMeans and EM cells show the stored double, while the test uses its int truncation.
			number = new jxl.write.Number(17, this.rows, bestlMetrics.get("XMeans"), colorFormat);
			writableSheet.addCell(number);
			winners[7]++;
		} else {
			number = new jxl.write.Number(17, this.rows, bestlMetrics.get("XMeans"), cellFormat);
			writableSheet.addCell(number);
		}
		
		if(predList.contains("," + em + ",")){
			number = new jxl.write.Number(19, this.rows, bestlMetrics.get("EM"), colorFormat);
			writableSheet.addCell(number);
			winners[8]++;
		} else {
			number = new jxl.write.Number(19, this.rows, bestlMetrics.get("EM"), cellFormat);
			writableSheet.addCell(number);
		}
		
		
		// Advances to the next dataset's row.
		this.rows++;
	}

	/**
	 * Leaves one empty row, then writes each winners counter under the method column it was earned
	 * in, 3, 5, ... 19; resetWinners must have run.
	 */
	public void writeWinners() throws RowsExceededException, WriteException {
		this.rows = this.rows + 1;
		Label label = null;
		jxl.write.Number number = null;
		
		WritableCellFormat cellFormat = new WritableCellFormat();
		cellFormat.setAlignment(Alignment.CENTRE);
		
		label = new Label(1, this.rows, "Winners", cellFormat);
		writableSheet.addCell(label);
		
		int cols = 3;
		for(int i=0;i<this.winners.length;i++){
			number = new jxl.write.Number(cols, this.rows, this.winners[i], cellFormat);
			writableSheet.addCell(number);
			cols += 2;
		}	
	}
	
	/**
	 * Leaves a further row, then ranks the nine winners counts densely: the highest count gets 1
	 * and equal counts share a rank.
	 */
	public void writeRankings() throws Exception {
		this.rows = this.rows + 2;
		Label label = null;
		jxl.write.Number number = null;
		
		WritableCellFormat cellFormat = new WritableCellFormat();
		cellFormat.setAlignment(Alignment.CENTRE);
		
		Map<Integer, Integer> auxMap = new HashMap<>();
		for(int i=0;i<this.winners.length;i++){
			if(!auxMap.containsKey(this.winners[i])){
				auxMap.put(this.winners[i], 1);
			}
		}
		// Each distinct count starts at 1 and gains one for every larger distinct count. Example:
		// counts 5, 3 and 2 get ranks 1, 2 and 3, and two methods with 5 both get 1.
		for(int key1 : auxMap.keySet()){
			for(int key2 : auxMap.keySet()){
				if(key1 < key2){
					auxMap.put(key1, auxMap.get(key1)+1);
				}
			}
		}
				
		// Requires resetRankings beforehand; each method takes the rank of its own count.
		for(int i=0;i<this.rankings.length;i++){
			this.rankings[i] = auxMap.get(this.winners[i]);
		}
		
		label = new Label(1, this.rows, "Rankings", cellFormat);
		writableSheet.addCell(label);
		
		int cols = 3;
		for(int i=0;i<this.rankings.length;i++){
			number = new jxl.write.Number(cols, this.rows, this.rankings[i], cellFormat);
			writableSheet.addCell(number);
			cols += 2;
		}
	}
	
	/**
	 * Writes one instance element per row of instances, with the cluster number and two features
	 * taken from its first three entries via toString, so each row needs at least three non-null
	 * entries. The file is named after reslult in the folder given by the "clusters" system
	 * property.
	 */
	public static void writeXml(String reslult, Object[][] instances) throws Exception{
		String filePathString = System.getProperty("clusters", "C:\\xampp\\htdocs\\d3js\\xml_scatterplot\\clusters\\");
		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

		// root elements
		Document doc = docBuilder.newDocument();
		// Marked standalone here and again in the transformer output properties below.
		doc.setXmlStandalone(true);
		Element rootElement = doc.createElement("clusteredInstances");
		doc.appendChild(rootElement);
		
		for(int i=0;i<instances.length;i++){
			String clustNr = instances[i][0].toString();
			String feature1 = instances[i][1].toString();
			String feature2 = instances[i][2].toString();
			
			Element instance = doc.createElement("instance");
			rootElement.appendChild(instance);
			
			Element clusterNr = doc.createElement("clusterNumber");
			clusterNr.appendChild(doc.createTextNode(clustNr));
			instance.appendChild(clusterNr);
			
			Element feat1 = doc.createElement("feature1");
			feat1.appendChild(doc.createTextNode(feature1));
			instance.appendChild(feat1);
			
			Element feat2 = doc.createElement("feature2");
			feat2.appendChild(doc.createTextNode(feature2));
			instance.appendChild(feat2);
		}

		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
		DOMSource source = new DOMSource(doc);
		// Output goes to the "clusters" folder, named after the given result string.
		StreamResult result = new StreamResult(new File(filePathString + reslult + ".xml"));

		transformer.transform(source, result);
	}

}
