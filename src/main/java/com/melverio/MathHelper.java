/*
 * Static numeric helpers: a positive normally distributed random value built from summed uniform
 * draws, the Euclidean distance between two points, and the largest of several doubles.
 */
package com.melverio;

public class MathHelper {  
	 /** 
     * 函数名: Norm_rand 
     * 参数mean:期望 
     * 参数variance:方差 
     * 功能：产生正态分布的随机数 
     * 返回值:返回大于0的正态分布随机数 
     */  
     public static double Norm_rand(double mean,double variance) {  
    	 double value = 0.0;
    	 do{
	       int nCount = 12;  
	       double sum = 0.0;  
	       for (int i=0; i<nCount; ++i) {  
	           sum += Math.random(); //产生12个均匀分布的随机数，依据中心极限定理，它们的总和近似为正态分布  
	       }  
	       // Twelve uniform draws have mean 6 and variance 1, so a sum of 7.5 gives 1.5; with mean
	       // 10 and variance 4 this becomes 1.5 * 2 + 10 = 13.
	       value =  (sum - nCount/2.0)/Math.sqrt(nCount/12.0); //标准正态分布  
	       value = value * Math.sqrt(variance) + mean; //转换为期望mean、方差variance的正态分布  
	         
    	 }while(value <= 0.0);
        return value;  
     }
		
	public static double distance(double a_x, double a_y, double b_x, double b_y) {
		return Math.sqrt(Math.pow((b_x - a_x), 2.0d)
				+ Math.pow((b_y - a_y), 2.0d));
	}
	
	public static double getMax(double... values){
		// Needs at least one value. Seeding with the first value rather than 0 keeps an
		// all-negative input correct.
		double result = values[0];
		
		for (double value : values) {
			if(value > result){
				result = value;
			}
		}
		return result;
	}
}
