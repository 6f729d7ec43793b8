/*
 * Runs as a background thread that, on Windows only, discovers network domains through
 * WinAccessProvider and saves each domain as a DiscoveredDomains row along with its hosts as
 * DiscoveredHosts rows. Without a name, or with "all", run() walks the top-level network elements
 * and their children to find domains; with a name it reloads that one domain's name, path and type
 * from DiscoveredDomains. Runs made with the no-argument constructor skip discovery once
 * DiscoveredDomains already has rows. For the machine's own domain, the host list is topped up
 * from ADSAccessProvider.getComputers unless the ADSI system property is set.
 */
package com.adventnet.sa.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.winaccess.ADSAccessProvider;
import com.adventnet.sym.winaccess.NetworkElementProvider;
import com.adventnet.sym.winaccess.WinAccessProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DomainDiscovery extends Thread
{
	private static final Logger LOGGER = Logger.getLogger(DomainDiscovery.class.getName());

 public DomainDiscovery(){

 }
 private String dName = null;
 private boolean userRequest = false;
 public DomainDiscovery(String name){
 	// A name of "all", in any case, leaves dName null so run() does the full scan; userRequest is
 	// set either way, so checkforDiscovery never blocks a named request.
 	if(!"all".equalsIgnoreCase(name))
 	{
 		dName = name;
 	}
    userRequest = true;
 }
public void run()
{
if(!checkforDiscovery()){
	LOGGER.log(Level.INFO,"Returning from Domain discovery  reason -warm start");
	return;
 }

 // Matching "indows" instead of "Windows" avoids depending on the case of the first letter.
 if(System.getProperty("os.name").indexOf("indows") < 0)
 {
  LOGGER.log(Level.INFO,"Domain discovery is not supported for the OS ["+System.getProperty("os.name")+"]");
  return;
 }


 try
 {

 ArrayList domainList 	= new ArrayList();
 String domainName = ADSAccessProvider.getDomainName();

    LOGGER.log(Level.FINER, "Domain Name :"+domainName);
 if(dName == null){

 // The empty name and path with type 0 fetch the root elements, and each root's children are then
 // searched for domains.
 List l = WinAccessProvider.addNEChildren("","", 0);
  for ( int i = 0 ; i < l.size() ; i++)
  {
   NetworkElementProvider nep = (NetworkElementProvider)l.get(i);
   List l1 = WinAccessProvider.addNEChildren(nep.name,nep.path, nep.type);
    for ( int j = 0 ; j < l1.size() ; j++)
 	{
 	 nep = (NetworkElementProvider)l1.get(j);
    LOGGER.log(Level.FINER, "Name :"+nep.name +" Path :"+nep.path+" type :"+nep.type+" hasChildren :"+nep.hasChildren);
    // The break ends the scan of this root's children at the first entry whose type is not 2, so
    // only a leading run of type-2 entries is considered.
    if(nep.type != 2)
 	{
 	 break;
 	}
 	if(nep.hasChildren)
 	{
 	 domainList.add(nep);
 	}
 	}
  }

 LOGGER.log(Level.FINER, "Hello there...2<->"+l.size()+"<->"+domainList.size());
 }
 else{
 	try{
 	 // A failure here, including a null result from getRecord, lands in the catch and leaves
 	 // domainList empty, so nothing is written.
 	 DataObject dobj = getRecord(dName);
 	 Row row = dobj.getFirstRow("DiscoveredDomains");
 	 NetworkElementProvider nep = new NetworkElementProvider((String)row.get("NAME"),(String)row.get("PATH"),((Long)row.get("TYPE")).intValue(), true);
 	 domainList.add(nep);
 	 LOGGER.log(Level.FINER, "Hello there...2.1<->"+domainList.size());
 	}
 	catch(Exception e){
    LOGGER.log(Level.INFO,"exception while retrieving info from db for..<->"+dName);
    e.printStackTrace();
 	}


 }

  for(int j = 0 ; j < domainList.size() ; j++){
  NetworkElementProvider provider = (NetworkElementProvider)domainList.get(j);
   LOGGER.log(Level.FINER, "Fetching childs for...<->"+provider.name+"<->");
  List l1 = WinAccessProvider.addNEChildren(provider.name,provider.path, provider.type);
   Row prow = null;
   DataObject dobj = null;
   Vector dH = new Vector();
   Vector dHosts = new Vector();
      if(provider.name != null && provider.name.trim().equals(""))
      {
       LOGGER.log(Level.FINER,"NULL Provider ");
      }else
      {
    if(dobj == null){
    dobj = DataAccess.constructDataObject();
    }
    if(prow == null){
    prow = new Row("DiscoveredDomains");
    prow.set("NAME",provider.name);
    prow.set("PATH",provider.path);
    // TYPE is stored as a Long, which matches the Long cast used when the row is read back in the
    // named branch.
    prow.set("TYPE", new Long(provider.type));
    dobj.addRow(prow);
    }
    for ( int i = 0 ; i < l1.size() ; i++)
   {
    NetworkElementProvider nep = (NetworkElementProvider)l1.get(i);
    LOGGER.log(Level.FINER, "Name :"+nep.name +" Path :"+nep.path+" type :"+nep.type+" hasChildren :"+nep.hasChildren);
    // The upper-cased short name is only a case-insensitive duplicate key; for example "DOM\PC1"
    // and a later "pc1" both give "PC1", so the second is logged as a duplicate while the saved
    // row keeps the original case.
    String hostName = trimName(nep.name).toUpperCase();
    if(!dHosts.contains(hostName))
    {
     Row row = new Row("DiscoveredHosts");
     // Each host row copies the DID value held by the domain row at this point, which ties the
     // hosts to that domain.
     row.set("DID", prow.get("DID"));
     row.set("NAME",trimName(nep.name));
     dH.add(row);
     dHosts.add(hostName);
    }
    else
    {
     LOGGER.log(Level.INFO,"Duplicate Host Name found : "+hostName+" in Domain : "+provider.name);
    }

   }

	LOGGER.log(Level.FINER, "Current Vector size <->"+dH.size()+"<-> elements "+dH);
   // Computers from ADSAccessProvider are merged only when the ADSI property is absent and this
   // provider is the machine's own domain.
   if(System.getProperty("ADSI") == null){
    LOGGER.log(Level.FINER, "System property Vector size <->"+System.getProperty("ADSI")+" <-> "+domainName+" <-> "+provider.name);
	 if(provider.name != null && provider.name.equals(domainName) && prow != null){
      LOGGER.log(Level.FINER, "Name Match Vector size <->"+provider.name+" <-> "+domainName);
	  mergeHosts(dH , prow, dHosts);
     }
   }
   LOGGER.log(Level.FINER, "Merged Vector size <->"+dH.size()+"<-> elements "+dH);
	 for(int i = 0 ; i < dH.size() ; i++){
	  if(dobj == null){
	  dobj = DataAccess.constructDataObject();
	  }
   LOGGER.log(Level.FINER, " Element at <->"+i+"<-> class  "+dH.elementAt(i).getClass().getName()+" <-> "+dH.elementAt(i));
	 Row row = (Row) dH.elementAt(i);
	 dobj.addRow(row);
	 }
   if(dobj != null){
   LOGGER.log(Level.FINER,"Going to update data object..."+dobj);
   // Rows with the same domain name are deleted before the add, so a rerun replaces that domain's
   // earlier data instead of duplicating it.
   deleteOldRecords(provider.name);
   DataAccess.add(dobj);
   }
  }
  }
 LOGGER.log(Level.INFO, "Domain Discovery complete");
 }
 catch(Exception e)
 {
 e.printStackTrace();
 LOGGER.log(Level.INFO, "Exception while discovering domains across networks...");
 }
}
/**
 * Adds each ADS computer not already in dHosts, compared upper-cased, updating both vectors so
 * run() writes the new rows; on an exception, rows added before it stay in dH.
 */
private void mergeHosts(Vector dH,Row prow,Vector dHosts)
{
  try
  {
   LOGGER.log(Level.FINER, "Incomming Vector size <->"+dH.size()+"<-> elements "+dH);
   List l1 = ADSAccessProvider.getComputers(null);
   LOGGER.log(Level.FINER, "ADSI Vector size <->"+l1.size()+"<-> elements "+l1);
   for(int i = 0;i<l1.size();i++)
   {
    LOGGER.log(Level.FINER, "Node element  "+l1.get(i)+ " whole entries "+dHosts);
    if(!dHosts.contains(((String)l1.get(i)).toUpperCase()))
    {
	 LOGGER.log(Level.FINER, "Non matching Node");
     Row row = new Row("DiscoveredHosts");
     row.set("DID", prow.get("DID"));
     row.set("NAME",l1.get(i));
     dH.add(row);
     dHosts.add(((String)l1.get(i)).toUpperCase());
    }
   }
   LOGGER.log(Level.FINER, "Outgoing Vector size <->"+dH.size()+"<-> elements "+dH);
  }
  catch(Exception e)
 {
 e.printStackTrace();
 LOGGER.log(Level.INFO, "Exception while (ADS) discovering Hosts across networks ...");
 }
}
/**
 * Returns the DiscoveredDomains rows whose NAME matches dName, or null if the query fails.
 */
private DataObject getRecord(String dName){
 try{
 SelectQueryImpl sql = new SelectQueryImpl(new Table("DiscoveredDomains"));
 sql.addSelectColumn(new Column("DiscoveredDomains","*"));
 sql.setCriteria(new Criteria(new Column("DiscoveredDomains","NAME"),dName,0));
 return DataAccess.get(sql);
 }
 catch(Exception e)
 {
  e.printStackTrace();
  LOGGER.log(Level.INFO, "unable to fetch Domain Discovery info for<-> "+dName);
  return null;
 }
}

/**
 * Returns false instead of throwing when the delete fails.
 */
private boolean deleteOldRecords(String dName){
 try{
 DataAccess.delete(new Criteria(new Column("DiscoveredDomains","NAME"),dName,0));
 return true;
 }
 catch(Exception e)
 {
  e.printStackTrace();
  LOGGER.log(Level.INFO, "unable to intialize Domain Discovery ");
  return false;
 }
}


 /**
  * User requests always proceed; otherwise discovery runs only while DiscoveredDomains is empty,
  * and a failed query also returns true so discovery still runs.
  */
 private boolean checkforDiscovery()
 {
  if(userRequest){
  	return userRequest;
  }
  try
  {
   SelectQueryImpl sql = new SelectQueryImpl(new Table("DiscoveredDomains"));
   sql.addSelectColumn(new Column("DiscoveredDomains","*"));
   return DataAccess.get(sql).isEmpty();
  }
  catch(Exception e)
  {
   e.printStackTrace();
   LOGGER.log(Level.INFO, "unable to intialize Domain Discovery ");
   return true;
  }
}
/**
 * Keeps the text after the last backslash, e.g. "DOMAIN\PC1" becomes "PC1"; a name whose only
 * backslash is at index 0 is returned unchanged.
 */
private String trimName(String name){
  LOGGER.log(Level.FINER,"Input name..."+name);
 int index = -1;
 if((index = name.lastIndexOf("\\")) > 0){
 name = name.substring(index+1);
 }
  LOGGER.log(Level.FINER,"Output name..."+name);
 return name;
 }

 /**
  * An optional first argument is a domain name or "all"; without one, the run is automatic and is
  * subject to the empty-table check.
  */
 public static void main(String[] args)
 {
  (args.length > 0 ? new DomainDiscovery(args[0]) : new DomainDiscovery()).start();
 }

}
