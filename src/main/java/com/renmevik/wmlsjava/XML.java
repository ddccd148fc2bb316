/*
 * Exposes the script runtime's XML library to Java. Each static method formats a WMLScript call of
 * the form XML.name(arguments) and sends it unencoded through the shared instance wj. Int results
 * use wmlsLibCallIWithoutEncode and string results use wmlsLibCallSWithoutEncode. Int arguments
 * are written as bare numbers, strings inside single quotes exactly as given, and booleans as true
 * or false via bool. Every method reads wj, so a Wmls2Java or XML instance must be constructed
 * first, or each call throws NullPointerException. Elements, attributes and messages pass between
 * calls as the ints that earlier calls returned.
 */
package com.renmevik.wmlsjava;

public class XML extends Wmls2Java {

    /**
     * The prefix of every command, joined to the function name with a dot.
     */
    final static java.lang.String lib="XML";

    static public int addAttribute(int element,java.lang.String attrib_name,java.lang.String attrib_value){
        // For element 5, name id and value x the command is XML.addAttribute(5, 'id', 'x').
        return wj.wmlsLibCallIWithoutEncode(lib + ".addAttribute(" + element+ ", '" + attrib_name + "', '" + attrib_value + "')" );
    }
    static public int addChildElement(int parent_element,java.lang.String child_xml){
        return wj.wmlsLibCallIWithoutEncode(lib + ".addChildElement(" + parent_element+ ", '" + child_xml + "')" );
    }
    static public int addNamespaceDeclaration(int element,java.lang.String prefix,java.lang.String URI){
        return wj.wmlsLibCallIWithoutEncode(lib + ".addNamespaceDeclaration(" + element+ ", '" + prefix + "', '" + URI + "')" );
    }
    static public int addTextNode(int element,java.lang.String text){
        // addTextNode and appendTextNode build the same argument list and differ only in the
        // function name sent.
        return wj.wmlsLibCallIWithoutEncode(lib + ".addTextNode(" + element+ ", '" + text + "')" );
    }
    static public int appendChild(int element,int child){
        return wj.wmlsLibCallIWithoutEncode(lib + ".appendChild(" + element+ ", " + child + ")" );
    }
    static public int appendTextNode(int element,java.lang.String text){
        return wj.wmlsLibCallIWithoutEncode(lib + ".appendTextNode(" + element+ ", '" + text + "')" );
    }
    static public int connect(java.lang.String url,int timeout,boolean UDP){
        // bool(UDP) writes the word true or false, so connect with host, 30 and false sends
        // XML.connect('host', 30, false).
        return wj.wmlsLibCallIWithoutEncode(lib + ".connect('" + url + "', " + timeout + ", " + bool(UDP) + ")" );
    }
    static public int createElement(java.lang.String tag){
        return wj.wmlsLibCallIWithoutEncode(lib + ".createElement('" + tag + "')" );
    }
    static public int createMessage(){
        // Calls without arguments send just the function name followed by empty parentheses.
        return wj.wmlsLibCallIWithoutEncode(lib + ".createMessage()" );
    }
    static public int createMessageFromFile(java.lang.String file){
        return wj.wmlsLibCallIWithoutEncode(lib + ".createMessageFromFile('" + file + "')" );
    }
    static public int createMessageFromString(java.lang.String string){
        return wj.wmlsLibCallIWithoutEncode(lib + ".createMessageFromString('" + string + "')" );
    }
    static public int createQualifiedElement(java.lang.String tag,java.lang.String prefix,java.lang.String URI){
        return wj.wmlsLibCallIWithoutEncode(lib + ".createQualifiedElement('" + tag + "', '" + prefix + "', '" + URI + "')" );
    }
    static public int createSOAPMessage(){
        return wj.wmlsLibCallIWithoutEncode(lib + ".createSOAPMessage()" );
    }
    static public int createTextNode(java.lang.String text){
        return wj.wmlsLibCallIWithoutEncode(lib + ".createTextNode('" + text + "')" );
    }
    static public int disconnect(int element){
        return wj.wmlsLibCallIWithoutEncode(lib + ".disconnect(" + element+ ")" );
    }
    static public java.lang.String encodeText(java.lang.String string){
        // String results take the S wrapper and are returned as the native call gives them,
        // without decoding.
        return wj.wmlsLibCallSWithoutEncode(lib + ".encodeText('" + string + "')" );
    }
    static public int findLeftmostChildWithName(int parent_element,java.lang.String name){
        return wj.wmlsLibCallIWithoutEncode(lib + ".findLeftmostChildWithName(" + parent_element+ ", '" + name + "')" );
    }
    static public java.lang.String getAttribUnqualifiedName(int attr){
        return wj.wmlsLibCallSWithoutEncode(lib + ".getAttribUnqualifiedName(" + attr+ ")" );
    }
    static public java.lang.String getAttributeName(int attr){
        return wj.wmlsLibCallSWithoutEncode(lib + ".getAttributeName(" + attr+ ")" );
    }
    static public java.lang.String getAttributeValue(int attr){
        return wj.wmlsLibCallSWithoutEncode(lib + ".getAttributeValue(" + attr+ ")" );
    }
    static public int getFirstAttribute(int element){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getFirstAttribute(" + element+ ")" );
    }
    static public int getFirstChild(int element){
        // getFirstChild and getNextSibling walk a parent's children, each taking the int that the
        // previous call returned.
        return wj.wmlsLibCallIWithoutEncode(lib + ".getFirstChild(" + element+ ")" );
    }
    static public int getNextAttribute(int element,int previous_attr){
        // Iteration passes the element together with the attribute returned by the previous call.
        return wj.wmlsLibCallIWithoutEncode(lib + ".getNextAttribute(" + element+ ", " + previous_attr + ")" );
    }
    static public int getNextSibling(int element){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getNextSibling(" + element+ ")" );
    }
    static public java.lang.String getNodeTag(int element){
        return wj.wmlsLibCallSWithoutEncode(lib + ".getNodeTag(" + element+ ")" );
    }
    static public int getNodeType(int element){
        // Returns the runtime's int node type directly, with no mapping on the Java side.
        return wj.wmlsLibCallIWithoutEncode(lib + ".getNodeType(" + element+ ")" );
    }
    static public java.lang.String getNodeUnqualifiedName(int element){
        return wj.wmlsLibCallSWithoutEncode(lib + ".getNodeUnqualifiedName(" + element+ ")" );
    }
    static public int getSOAPBody(int message){
        // Each SOAP getter takes a message int and returns the int the script produces for the
        // requested part.
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPBody(" + message+ ")" );
    }
    static public int getSOAPEnvelope(int xml_message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPEnvelope(" + xml_message+ ")" );
    }
    static public int getSOAPFault(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPFault(" + message+ ")" );
    }
    static public int getSOAPFaultActor(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPFaultActor(" + message+ ")" );
    }
    static public int getSOAPFaultCode(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPFaultCode(" + message+ ")" );
    }
    static public int getSOAPFaultDetail(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPFaultDetail(" + message+ ")" );
    }
    static public int getSOAPFaultString(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPFaultString(" + message+ ")" );
    }
    static public int getSOAPHeader(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPHeader(" + message+ ")" );
    }
    static public int getSOAPPart(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".getSOAPPart(" + message+ ")" );
    }
    static public java.lang.String getValue(int element){
        return wj.wmlsLibCallSWithoutEncode(lib + ".getValue(" + element+ ")" );
    }
    static public int getValueToVar(int element,java.lang.String name){
        // name is written as a quoted string, so the script receives the variable's name as text,
        // not its value.
        return wj.wmlsLibCallIWithoutEncode(lib + ".getValueToVar(" + element+ ", '" + name + "')" );
    }
    static public int hasSOAPFault(int message){
        return wj.wmlsLibCallIWithoutEncode(lib + ".hasSOAPFault(" + message+ ")" );
    }
    static public int parseFile(java.lang.String file){
        return wj.wmlsLibCallIWithoutEncode(lib + ".parseFile('" + file + "')" );
    }
    static public int parseMessage(java.lang.String xml){
        return wj.wmlsLibCallIWithoutEncode(lib + ".parseMessage('" + xml + "')" );
    }
    static public int parseValue(java.lang.String xml){
        return wj.wmlsLibCallIWithoutEncode(lib + ".parseValue('" + xml + "')" );
    }
    static public int releaseBuffers(){
        return wj.wmlsLibCallIWithoutEncode(lib + ".releaseBuffers()" );
    }
    static public int reset(){
        return wj.wmlsLibCallIWithoutEncode(lib + ".reset()" );
    }
    static public int Transact(int element,java.lang.String method_URI,java.lang.String action_header){
        // Transact and the lowercase transact below each send their own spelling as the function
        // name.
        return wj.wmlsLibCallIWithoutEncode(lib + ".Transact(" + element+ ", '" + method_URI + "', '" + action_header + "')" );
    }
    static public int TransactFile(int element,java.lang.String method_URI,java.lang.String action_header){
        return wj.wmlsLibCallIWithoutEncode(lib + ".TransactFile(" + element+ ", '" + method_URI + "', '" + action_header + "')" );
    }

    static public int    transact(int element,java.lang.String method_URI,java.lang.String action_header){
        return wj.wmlsLibCallIWithoutEncode(lib + ".transact(" + element+ ", '" + method_URI + "', '" + action_header + "')");
    }
    static public int transactFile(int element,java.lang.String method_URI,java.lang.String action_header){
        // Sends the same TransactFile command text as TransactFile above, with the capitalised
        // name.
        return wj.wmlsLibCallIWithoutEncode(lib + ".TransactFile(" + element+ ", '" + method_URI + "', '" + action_header + "')" );
    }

    static public int writeToConsole(int element){
        return wj.wmlsLibCallIWithoutEncode(lib + ".writeToConsole(" + element+ ")" );
    }
    static public java.lang.String writeToString(int element){
        // Returns the script's string result through the S wrapper, while writeToConsole and
        // writeToTextNode return ints.
        return wj.wmlsLibCallSWithoutEncode(lib + ".writeToString(" + element+ ")" );
    }
    static public int writeToTextNode(int textnode){
        return wj.wmlsLibCallIWithoutEncode(lib + ".writeToTextNode(" + textnode+ ")" );
    }
}
