/*
 * Three levels coded 0 to 2; type(int) maps a code back to its constant, or null otherwise.
 */
package com.zaldefen.lan.contact;

 public enum Level {
	 /**高  中  低*/
	 HEIGH(0), MIDDLE(1), LOW(2);
	
	private int value = 0;
	
	private Level(int val) {
		this.value = val;
	} 
	
	public int value(){
		return this.value;
	}
	
	public Level type(int val){
		
		return	HEIGH.value == val ? HEIGH : 
				MIDDLE.value == val ? MIDDLE :
					LOW.value == val ? LOW : null;
	}
}
