package com.prilaren.utility;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Sections keyed by name in file order. A repeated name replaces the earlier section's commands
 * but keeps its first position.
 */
public class CommandIni extends LinkedHashMap<String, CommandIni.Section> {
	
	private static final long serialVersionUID = 1L;
	
	/** (';' and '#') Pure comments in custom command file. */
	private static final String COMMENTS = ";#";
	private static final char SECTION_BEGIN = '[';
	private static final char SECTION_END = ']';
	

	/** Custom command section. */
	public class Section extends ArrayList<String> {
		
		private static final long serialVersionUID = 1L;		
		private String mName;		
		
		/**
		 * Constructs the section with the name. and with empty data. 
		 * 
		 * @param name section name.
		 */
		public Section(String name) {
			super();			
			mName = name;
		}//constructor

		
		/** Get section name in the custom command file. */
		public String getName() {
			return mName;
		}
	}/*--- End of class Section ---*/
	
	
	public CommandIni() {
		super();		
	}//constructor method - 1
		
	
	/**
	 * Construct command ini from InputStreamReader.
	 * 
	 * @param input input stream reader.
	 */
	public CommandIni(InputStreamReader input) throws IOException {
		this();
		load(input);
	}/*--- End of constructor method - 2 ---*/
	
	/** Load the data from reader to command ini file. */
	public void load(InputStreamReader input) throws IOException {
		parse(input);
	}/*--- End of load() ---*/
	
	
	
	protected void parse(Reader input) throws IOException {
		
		LineNumberReader reader = new LineNumberReader(input);
		String sec_name = null;
		Section current = null;    	
  	
		for (String line = reader.readLine()
                 ; line != null
                 ; line = reader.readLine()) 
    {    		
    	line = line.trim();

    	// Trimmed first, so indented ';' or '#' lines are still comments. A ';' or '#' later in a
    	// line stays part of the command.
    	if((0 == line.length()) || (COMMENTS.indexOf(line.charAt(0)) >= 0))			
    		continue;//comments line

    	if (line.charAt(0) == SECTION_BEGIN) {//section title    			
    		// parseError always throws, so a lone "[" never reaches the substring below.
    		if (line.charAt(line.length() - 1) !=  SECTION_END)    			
    			parseError(line, reader.getLineNumber());
    		
    		// extract sec name from '[]'
    		sec_name = line.substring(1, line.length() - 1).trim();
    		
       	if(TextUtils.isEmpty(sec_name))
    			parseError(line, reader.getLineNumber());
    		
    		current = addSection(sec_name);
      } else {    			
      	// A command line before any section header is an error.
      	if (sec_name == null)
      		parseError(line, reader.getLineNumber());    			
      	
      	String cmd = line.trim();    			
      	if(!TextUtils.isEmpty(cmd)) 
      		addCommand(current, cmd);
      }
		}/*--- End of for ---*/
		
		// Closes the caller's reader only on success; a parse error leaves it open.
		input.close();  
	}/*--- End of parse() ---*/


	protected void parseError(String line, int line_number) throws InvalidIniFormatException {
		throw new InvalidIniFormatException("parse error (at line: " + line_number + "): " + line);
	}/*--- End of parseError() ---*/


	protected Section addSection(String sec_name) {
		Section section = new Section(sec_name);
		put(sec_name, section);
		return section;
	}/*--- End of addSection() ---*/


	protected void addCommand(Section section, String cmd) {
		if(null != section) section.add(cmd);
	}/*--- End of addCommand() ---*/
	

}/*--- End of class CommandIni ---*/
