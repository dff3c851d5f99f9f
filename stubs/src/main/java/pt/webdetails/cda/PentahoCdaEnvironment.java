// Stand-in for the data-access engine's platform environment; data sources are found by their JNDI names.
package pt.webdetails.cda;

public class PentahoCdaEnvironment {
}
