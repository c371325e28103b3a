/*
 * A mutable pair of a name and a value; only the value has a getter.
 */
package unnamed;

public class NameValuePair {
    public String name;
    public String value;

    public NameValuePair(String name, String value){
	this.name = name;
	this.value = value;
    }

    public String getValue(){
	return value;
    }
}
