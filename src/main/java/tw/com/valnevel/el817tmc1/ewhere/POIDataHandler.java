/*
 * Handles SAX callbacks and turns an XML feed into a list of POIData records. An E-Where or
 * Facebook element starts a record tagged with that source. A QuickSpot, Tour, Collection,
 * Dispatch or BusinessTrip element starts a record that keeps the source and sets the kind. Each
 * Record element starts a fresh record that keeps both. Any other element clears a text buffer,
 * characters appends to it, and the matching end element stores it in the named field. A Record
 * end appends the record to the list. A source element must open before any group or Record
 * element, because those copy values from the current record.
 */
package tw.com.valnevel.el817tmc1.ewhere;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class POIDataHandler extends DefaultHandler
{
	/**
	 * The record being built, shared by all three callbacks and replaced at each structural start
	 * element.
	 */
	private POIData		Data;  
	private List<POIData> DataList = new ArrayList<POIData>(); 
	/**
	 * Text gathered for the current leaf element; it is reset at each non-structural start.
	 */
	private String currentValue = null;
	
	public List<POIData> GetData() {
		return DataList;
	}
	
	/**
	 * Replaces the target list, so records parsed after this call are appended to the supplied
	 * list.
	 */
	public void SetData(List<POIData> poidata) {
		DataList = poidata;
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		if (localName.equals("E-Where")) {
			Data = new POIData();
			Data.SetSource("E-Where");
		}
		else if (localName.equals("Facebook")) {
			Data = new POIData();
			Data.SetSource("Facebook");
		}
		else if (localName.equals("QuickSpot")) {
			String szTemp = Data.GetSource();
			Data = new POIData();
			Data.SetSource(szTemp);
			Data.SetPOIType(Type.QuickSpot);
		}
		else if (localName.equals("Tour")) {
			String szTemp = Data.GetSource();
			Data = new POIData();
			Data.SetSource(szTemp);
			Data.SetPOIType(Type.Tour);
		}
		else if (localName.equals("Collection")) {
			String szTemp = Data.GetSource();
			Data = new POIData();
			Data.SetSource(szTemp);
			Data.SetPOIType(Type.Collection);
		}		
		else if (localName.equals("Dispatch")) {
			String szTemp = Data.GetSource();
			Data = new POIData();
			Data.SetSource(szTemp);
			Data.SetPOIType(Type.Dispatch);
		}
		else if (localName.equals("BusinessTrip")) {
			String szTemp = Data.GetSource();
			Data = new POIData();
			Data.SetSource(szTemp);
			Data.SetPOIType(Type.BusinessTrip);
		}
		else if (localName.equals("Record")) {
			String szTemp = Data.GetSource();
			Type temp = Data.GetPOIType();
			Data = new POIData();
			Data.SetSource(szTemp);
			Data.SetPOIType(temp);
		}
		else {
			// Emptying the buffer here keeps text from earlier elements out of this one, so
			// <Name>Park</Name> yields "Park" alone.
			currentValue = new String();
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// End names are compared ignoring case, so "name" and "NAME" both fill Name.
			if (localName.equalsIgnoreCase("Category")) {
				Data.SetCategory(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Name")) {
				Data.SetName(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Time")) {
				Data.SetTime(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Person")) {
				Data.SetPerson(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Phone")) {
				Data.SetPhone(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Address")) {
				Data.SetAddress(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Latitude")) {
				Data.SetLatitude(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Longitude")) {
				Data.SetLongitude(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Memo")) {
				Data.SetMemo(currentValue); 
			}
			else if (localName.equalsIgnoreCase("Record")) {
				// The next Record start creates a new POIData, so every list entry is a separate
				// object.
				DataList.add(Data);
			}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		String szTemp = new String(ch, start, length);
		// The parser may deliver one element's text over several calls, so each piece is appended
		// rather than assigned.
		currentValue += szTemp;    
	}
}
