package almeRel;

/**
 *  Definiert Konstanten fuer validierungen auf dem auth Model
 * 
 */
public class AuthModelConstants {
	
	/** Das Prefix der Modellbasis.*/
	public static final String AUTH_MODEL_PREFIX="AUTH_MODEL_V";

}
