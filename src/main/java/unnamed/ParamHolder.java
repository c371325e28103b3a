/*
 * A named parameter bundle whose identity is its string form: equals and hashCode both use the
 * name plus the serialized list or properties.
 */
package unnamed;

import java.util.Properties;

public class ParamHolder {
    public String name;
    public JsonArrayUtils list;
    public JsonObject properties = null;

    public ParamHolder(String name, String[] extraParams, Properties properties) {
        this.name = name;
        // Properties win over extraParams, and with neither an empty JsonObject is used. So
        // properties is null only when the array form was chosen or the no-arg constructor ran.
        if (properties != null) {
            this.properties =  new JsonObject(properties);
        }else if(extraParams != null){
            list = new JsonArrayUtils();
            for(String pv : extraParams){
                list.values.add(pv);
            }
        } else {
            this.properties =  new JsonObject();
        }
    }

    public ParamHolder() {
    }

    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof ParamHolder) {
            ParamHolder ref = (ParamHolder) obj;

            // Two holders are equal when their toString output matches, which keeps equals
            // consistent with hashCode.
            return this.toString().equals(ref.toString());
        } else {
            return false;
        }
    }

    public int hashCode() {
        return this.toString()
                       .hashCode();
    }
    
    public String toString() {
        StringBuilder s = new StringBuilder(32);

        s.append(this.name);
        s.append(",");
        if(this.list != null){
        	s.append(this.list.toString());
        }
        if(this.properties != null){
        	s.append(this.properties.toString());
        }

        return s.toString();
    }

}
