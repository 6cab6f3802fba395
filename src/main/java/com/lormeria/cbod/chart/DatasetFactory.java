/*
 * Static builders that turn plain arrays into JFreeChart datasets. A pie dataset is built from
 * parallel label and value arrays. Category datasets are built from a value matrix indexed
 * [row][column], with one series per row name and one category per column name.
 */
package com.lormeria.cbod.chart;

import java.util.Arrays;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class DatasetFactory
{

  public DatasetFactory()
  {
  }

  public static void main(String[] args)
  {
  }

  /**
   * When there are more labels than values, the array is widened and the missing values
   * are filled with zero.
   */
  public static DefaultPieDataset createPieDataset(String[] labels,double[] values) throws Exception{
    try{
      int start = 0;
      start = values.length;
      System.out.println(start);
      if(labels.length > values.length){
        int sub = 0;
        sub = labels.length - values.length;
        // Example: labels A, B, C with values [4.0] become [4.0, 0.0, 0.0], so B and C get slices
        // of value 0.
        values = Arrays.copyOf(values, labels.length);
        for(int i = 0; i<sub;i++){
          values[start + i] = 0;
        }
      }
    }catch(Exception e){
      System.out.println("the length not equals");
    }
    DefaultPieDataset pieDataset = new DefaultPieDataset();
    // Values past labels.length are ignored, and a repeated label keeps only the last value set
    // for it.
    for(int i=0;i<labels.length;i++)
      pieDataset.setValue(labels[i],values[i]);
    return pieDataset;
  }

  /**
   * values needs at least rowNames.length rows, each at least columnNames.length long; otherwise
   * an ArrayIndexOutOfBoundsException is thrown.
   */
  public static DefaultCategoryDataset createCategoryDataset(String[] columnNames,String[] rowNames,
                                                             double[][] values)
  {
    DefaultCategoryDataset dcd = new DefaultCategoryDataset();
    for(int i=0;i<rowNames.length;i++)
      for(int j=0;j<columnNames.length;j++)
        dcd.addValue(values[i][j],rowNames[i],columnNames[j]);
    return dcd;
  }


  /**
   * Builds the same row-by-column dataset as createCategoryDataset, with rowNames as series and
   * columnNames as categories.
   */
  public static DefaultCategoryDataset createGroupedDataset(String[] columnNames,String[] rowNames,
                                                             double[][] values)
	{
  	DefaultCategoryDataset dcd = new DefaultCategoryDataset();
    for(int i=0;i<rowNames.length;i++)
      for(int j=0;j<columnNames.length;j++)
        dcd.addValue(values[i][j],rowNames[i],columnNames[j]);
    return dcd;
	}
}
