/*
 * Translates a parsed English-like model into the source of one Java class that extends
 * Executable, then compiles and loads that class at run time. Statement and command methods append
 * Java text to one shared buffer. The helper compilers for queries, conditions and expressions
 * each emit setup code plus the name of a list holding their result, which the caller splices in.
 * Item, attribute, adjective and function definitions are stored in the registry as they are met,
 * so they only affect lines compiled after them. compileAsJava builds the text; compileAsClass
 * calls it, feeds the buffer to the eclipse compiler through jci and instantiates the class it
 * produces.
 */
package com.veltarex.base.nlp.xtext;

import com.veltarex.base.Executable;
import com.veltarex.base.exception.VeltarexException;
import com.veltarex.base.nlp.xtext.registry.AdjetiveStructure;
import com.veltarex.base.nlp.xtext.registry.IdStructure;
import com.veltarex.base.nlp.xtext.registry.ItemStructure;
import com.veltarex.base.nlp.xtext.registry.ParentStructure;
import com.veltarex.base.nlp.xtext.registry.PropertyStructure;
import com.veltarex.base.nlp.xtext.registry.Registry;
import com.veltarex.base.nlp.xtext.registry.Structure;
import com.veltarex.base.query.Pair;
import com.veltarex.base.resource.Manager;
import com.veltarex.dsl.veltarexEnglish.AdjBooleanExpression;
import com.veltarex.dsl.veltarexEnglish.AdjExpression;
import com.veltarex.dsl.veltarexEnglish.AdjOrExpression;
import com.veltarex.dsl.veltarexEnglish.AdjetiveDefinition;
import com.veltarex.dsl.veltarexEnglish.AttributeDefinition;
import com.veltarex.dsl.veltarexEnglish.AttributeType;
import com.veltarex.dsl.veltarexEnglish.BooleanExpression;
import com.veltarex.dsl.veltarexEnglish.CmdBreak;
import com.veltarex.dsl.veltarexEnglish.CmdContinue;
import com.veltarex.dsl.veltarexEnglish.CmdCreate;
import com.veltarex.dsl.veltarexEnglish.CmdCreateProperty;
import com.veltarex.dsl.veltarexEnglish.CmdDelete;
import com.veltarex.dsl.veltarexEnglish.CmdReturn;
import com.veltarex.dsl.veltarexEnglish.CmdSelect;
import com.veltarex.dsl.veltarexEnglish.CmdSend;
import com.veltarex.dsl.veltarexEnglish.CmdSet;
import com.veltarex.dsl.veltarexEnglish.CmdTransfer;
import com.veltarex.dsl.veltarexEnglish.CmdUpdate;
import com.veltarex.dsl.veltarexEnglish.Command;
import com.veltarex.dsl.veltarexEnglish.CommandGroup;
import com.veltarex.dsl.veltarexEnglish.Expression;
import com.veltarex.dsl.veltarexEnglish.ForEach;
import com.veltarex.dsl.veltarexEnglish.Function;
import com.veltarex.dsl.veltarexEnglish.If;
import com.veltarex.dsl.veltarexEnglish.InlineBlock;
import com.veltarex.dsl.veltarexEnglish.InlineForEachCmd;
import com.veltarex.dsl.veltarexEnglish.InlineIfCmd;
import com.veltarex.dsl.veltarexEnglish.InlineWhileCmd;
import com.veltarex.dsl.veltarexEnglish.ItemAttribute;
import com.veltarex.dsl.veltarexEnglish.ItemDefinition;
import com.veltarex.dsl.veltarexEnglish.Model;
import com.veltarex.dsl.veltarexEnglish.Otherwise;
import com.veltarex.dsl.veltarexEnglish.SortExpression;
import com.veltarex.dsl.veltarexEnglish.Statement;
import com.veltarex.dsl.veltarexEnglish.StatementBlock;
import com.veltarex.dsl.veltarexEnglish.StatementLine;
import com.veltarex.dsl.veltarexEnglish.While;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.jci.compilers.CompilationResult;
import org.apache.commons.jci.compilers.JavaCompiler;
import org.apache.commons.jci.compilers.JavaCompilerFactory;
import org.apache.commons.jci.compilers.JavaCompilerSettings;
import org.apache.commons.jci.problems.CompilationProblem;
import org.apache.commons.jci.readers.ResourceReader;
import org.apache.commons.jci.stores.ResourceStore;

/**
 * State lives in the instance: the buffer and the counter grow across calls and are never reset,
 * so each generated class is built by its own instance.
 */
public class Compiler {

	/**
	 * Generated Java source; every compile method appends to it, and compileAsClass hands all of
	 * it to the Java compiler.
	 */
	protected StringBuffer code = new StringBuffer();
	/**
	 * Counter behind getVariableName; it is bumped before use, so names start at 1 and never
	 * repeat within one instance, e.g. fnc1, iter2, curlist3.
	 */
	protected int varCounter = 0;
	/**
	 * Helper compilers, each given this compiler; after compile each exposes getListCode
	 * (statements to emit first) and getListName (the variable holding the result).
	 */
	protected ItemQueryCompiler qc = new ItemQueryCompiler(this);
	protected BooleanExpressionCompiler bc = new BooleanExpressionCompiler(this);
	protected ExpressionCompiler ec = new ExpressionCompiler(this);
	/**
	 * Name tables for items, properties, adjectives and class mappings, filled by registerItem and
	 * compileAdjetiveDefinition and read by the lookup methods.
	 */
	protected Registry registry;
	protected String className;

	/**
	 * One eclipse compiler and one settings object are shared by every instance.
	 */
	private static JavaCompiler javaCompiler = new JavaCompilerFactory().createCompiler("eclipse");
	private static final JavaCompilerSettings settings = javaCompiler.createDefaultSettings();

	static {
		// Verbose output and warnings are off, so compileAsClass reports only errors.
		settings.setVerbose(false);
		settings.setWarnings(false);
		// jci knows levels up to 1.7; the generated "catch (Exception _)" needs 1.7 or lower
		settings.setSourceVersion("1.7");
		settings.setTargetVersion("1.7");
	}
	
	public Compiler(Registry registry)
	{
		this.registry = registry;
	}
	
	public Registry getRegistry() {
		return this.registry;
	}

	/**
	 * Emits an included model's statements straight into the current buffer with no class or
	 * method wrapper, so its definitions land in the same registry and its code in whatever method
	 * is being built.
	 */
	public void compileInclude(Model model) throws CompilerException
	{
		compileStatement(model.getStatementBlock());
	}	

	public String compileAsJava(Model model, final String className) throws CompilerException {
		code.append("package com.veltarex.run;");
		code.append("import java.util.List;\n");
		code.append("import com.veltarex.base.*;\n");
		code.append("import com.veltarex.base.exception.*;\n");
		code.append("import com.veltarex.base.query.*;\n");
		code.append("import com.veltarex.base.query.filter.*;\n");
		code.append("import com.veltarex.util.*;\n");
		code.append("import com.veltarex.base.function.*;\n");
		code.append("import com.veltarex.base.impl.*;\n");
		code.append("import com.veltarex.base.resource.*;\n");
		code.append("import com.veltarex.base.binary.*;\n");
		code.append("import java.util.LinkedList;\n");
		// javaName rejects any class name that is not a dotted Java identifier, and compileAsClass
		// reuses this checked name in its path and class lookup.
		code.append("public class ").append(javaName(className)).append(" extends Executable {\n");
		// Every function is registered before the main block under a fresh id such as fnc1, so a
		// send command can call a function declared anywhere in the model; the id doubles as the
		// private method name emitted below.
		for(Function fnc : model.getFunctions()) {
			String fncName = getVariableName("fnc");
			LinkedList<String> names = new LinkedList<String>();
			for(String name : fnc.getName().getName()) {
				names.add(name);
			}
			registerItem(new PropertyStructure(names, fncName, T_FUNCTION, null));
		}

		this.className = className;
		// The parameter must be called rootContext, the literal getRootContext returns, because
		// the helper compilers are handed that name for their generated code.
		code.append("public List<? extends Property> execute(List<? extends Property> rootContext) throws VeltarexException {\n");
		// results stays null unless a select or a function call assigns it; currentList is saved
		// and restored around each for-each loop.
		code.append("List<? extends Property> results = null, currentList = null;\n");
		code.append("Item rootItem = (Item) rootContext.get(0);\n");
		compileStatement(model.getStatementBlock());
		code.append("return results;\n}\n");
		// getName returns the class name as written, escaped so it stays a valid string literal.
		code.append("public String getName() throws VeltarexException { return \"").append(javaString(className)).append("\"; }\n");
		for(Function fnc : model.getFunctions()) {
			// The first alias resolves through the registry to the fncN id given above, which is
			// the same name call sites use.
			String  fncName = javaName(resolveItemName(fnc.getName().getName().get(0)));
			code.append("private List<? extends Property> ").append(fncName).append("(List<? extends Property> rootContext) throws VeltarexException {\n");
			code.append("List<? extends Property> results = null, currentList = null;\n");
			code.append("Item rootItem = (Item) rootContext.get(0);\n");
			// Each function body first adds the root resource's output to its context item.
			code.append("rootItem.addItem(Manager.getRoot().getOutput());\n");
			compileStatement(fnc.getStatementBlock());
			code.append("return results;\n}\n");
		}
		code.append("}\n");		
		return code.toString();
	}
	
	/**
	 * Blocks are indentation based: a block statement pushes a closer onto the stack, and each tab
	 * dropped pops one and emits it. Example: an If at 0 tabs pushes "", its body at 1 tab matches
	 * stack size 1, and a following line at 0 tabs pops once and emits "}".
	 */
	public void compileStatement(StatementBlock block) throws CompilerException {
		if(block == null) return;
		Stack<String> indent = new Stack<String>();
		int lastTabCount = 0;
		for(StatementLine stl : block.getLine()) {
			Statement st = stl.getStatement();
			// The number of indent tokens before the statement is its depth.
			int tabCount = stl.getIndent().size();
			if(tabCount < lastTabCount) {
				for(int i=0;i<lastTabCount - tabCount;i++) {
					compileIndent(indent.pop());
				}
			}				
			// After closing, depth must equal the count of open blocks, so a line two levels
			// deeper, or one indented after a one-line statement (which pushes nothing), throws.
			if(tabCount != indent.size()) throw new CompilerException("Incorrect indentation, expected "+indent.size()+" tabs but got "+tabCount+".");
			lastTabCount = tabCount;
			
			if(st instanceof If) {
				// An empty entry means the block closes with a plain brace.
				indent.push("");
				compileIf(((If)st).getCondition(), null, null);
			} else if(st instanceof While) {
				indent.push("");
				compileWhile(((While) st).getWhile().getCondition(), null);
			} else if(st instanceof ForEach) {
				// A block for-each pushes its "iterN:curlistM" token so that the close can restore
				// currentList.
				indent.push(compileForEach(((ForEach)st).getForEach().getExpr(), null));
			} else if(st instanceof Otherwise) {
				// An Otherwise at the if's depth comes right after the brace popped for the if
				// body, giving "} else {".
				indent.push("");
				compileOtherwise();
			} else if(st instanceof InlineBlock) {
				// One-line forms carry their commands with them and open no block, so they push
				// nothing.
				Object condition = ((InlineBlock) st).getCondition();
				
				if(condition == null) {
					compileCommands(((InlineBlock) st).getCommand());
				} else if(condition instanceof InlineIfCmd) {
					compileIf(((InlineIfCmd)condition).getCondition(), ((InlineBlock) st).getCommand(), ((InlineIfCmd)condition).getOtherwiseCommands());
				} else if(condition instanceof InlineForEachCmd) {
					compileForEach(((InlineForEachCmd)condition).getExpr(), ((InlineBlock) st).getCommand());
				} else if(condition instanceof InlineWhileCmd) {
					compileWhile(((InlineWhileCmd)condition).getCondition(), ((InlineBlock) st).getCommand());
				}					
			} else if(st instanceof ItemDefinition) {
				compileItemDefinition((ItemDefinition) st);
			} else if(st instanceof AttributeDefinition) {
				compileAttributeDefinition((AttributeDefinition) st);
			} else if(st instanceof AdjetiveDefinition) {
				compileAdjetiveDefinition((AdjetiveDefinition) st);
			} else {
				throw new CompilerException("Unknown instruction "+st.getClass().getSimpleName());
			}
		}
		// Blocks still open at the end are closed innermost first.
		while(indent.size()>0) {
			compileIndent(indent.pop());
		}			
	}

	/**
	 * Tokens longer than one character are the "iter:curlist" pairs from compileForEach; the empty
	 * string closes with a brace.
	 */
	private void compileIndent(String id) {
		if(id.length()>1) {
			String[] vars = id.split(":");
			compileForEachClose(vars[0], vars[1]);
		}
		else {
			code.append("}\n");
		}			
	}	

	/**
	 * The item is registered before its attributes because each attribute's keys pair its name
	 * with every alias of this item; an attribute with no explicit id gets its name as id in
	 * registerItem.
	 */
	private void compileItemDefinition(ItemDefinition st) throws CompilerException {
		LinkedList<String> names = new LinkedList<String>();
		for(String name : st.getNames().getName()) {
			names.add(name);
		}
		ItemStructure iStruct = new ItemStructure(names, st.getId(), st.getClass_());
		registerItem(iStruct);
		for(ItemAttribute attr : st.getProperty()) {
			names = new LinkedList<String>();
			names.add(attr.getName());
			registerItem(new PropertyStructure(names, attr.getId()!=null ? attr.getId().getId() : null,getAttributeType(attr.getType()),iStruct));			
		}		
	}

	/**
	 * A named parent is looked up among registered items; if no item has that name, the attribute
	 * is registered with no parent, under (name, null) keys.
	 */
	private void compileAttributeDefinition(AttributeDefinition st) throws CompilerException {
		LinkedList<String> names = new LinkedList<String>();
		for(String name : st.getNames().getName()) {
			names.add(name);
		}
		ItemStructure parent = null;
		if(st.getParentItem() != null) parent = registry.getItems().get(st.getParentItem());
		registerItem(new PropertyStructure(names, st.getId()!=null ? st.getId().getId() : null, getAttributeType(st.getType()),parent));
	}

	/**
	 * Flags are checked binary, then date, then number, so the first one set wins; no type or no
	 * flag means string.
	 */
	private int getAttributeType(AttributeType type) {
		if(type != null) {
			if(type.isBinary()) return T_BINARY;
			if(type.isDate()) return T_DATE;
			if(type.isNumber()) return T_NUMBER;
		}
		return T_STRING;
	}
	
	/**
	 * A parent named classmapper (in any case) declares class mappings instead of an adjective.
	 * The name and interface attributes give the class and the mapper type, and the last one seen
	 * wins. Each adjective name is stored as type-name, e.g. interface Store with name disk maps
	 * "Store-disk" to the class.
	 */
	private void compileAdjetiveDefinition(AdjetiveDefinition st) throws CompilerException {
		if(st.getParentItem().equalsIgnoreCase("classmapper")) {
			String className = null, mapperType = null;
			for(AdjOrExpression oe : st.getExpr().getAndExpression().getOrExpression()) {
				for(AdjExpression adje : oe.getExpression()) {
					if(adje.getAttr().equalsIgnoreCase("name"))
						className = adje.getString();
					else if(adje.getAttr().equalsIgnoreCase("interface"))
						mapperType = adje.getString();
				}
			}
			// Both values must be present and non-empty, otherwise the declaration is rejected.
			if(className != null && !className.isEmpty() && mapperType != null && !mapperType.isEmpty()) {
				HashMap<String, String> cm = registry.getClassMapper();
				for(String name : st.getName()) {
					cm.put(mapperType+"-"+name, className);
				}
			} else throw new CompilerException("Incorrect class mapping declaration for \""+st.getName().get(0)+"\".");
		} else {
			LinkedList<String> names = new LinkedList<String>();
			for(String name : st.getName()) {
				names.add(name);
			}
			// registerItem keys the adjective by the parent item's id and throws when that parent
			// is not a registered item.
			registerItem(new AdjetiveStructure(names,registry.getItems().get(st.getParentItem()),st.getExpr()));
		}
	}	
	
	/**
	 * The inline form (thenCode given) emits the whole if and an optional else. The block form
	 * (thenCode null) leaves the brace open for compileStatement to close when the indentation
	 * drops. The condition's list code is emitted once, before the if.
	 */
	public void compileIf(BooleanExpression condition, CommandGroup thenCode, CommandGroup elseCode) throws CompilerException {
		bc.compile(condition, getRootContext());
		code.append(bc.getListCode());				
		code.append("if(").append(bc.getBooleanCode()).append(") {\n");
		if(thenCode == null) return;
		compileCommands(thenCode);
		code.append("}\n");
		if(elseCode != null) {
			code.append(" else {");
			compileCommands(elseCode);
			code.append("}\n");
		}
	}

	public void compileWhile(BooleanExpression condition, CommandGroup codeBlock) throws CompilerException {
		// The condition's lists are built again on every pass, so the body can change them.
		code.append("while(true) {\n");
		bc.compile(condition, getRootContext());
		code.append(bc.getListCode());				
		code.append("if(!(").append(bc.getBooleanCode()).append(")) break;\n");
		// The block form leaves the loop open; its closing brace comes from compileStatement's
		// stack.
		if(codeBlock == null) return;
		compileCommands(codeBlock);
		code.append("}\n");
	}
	
	public void compileOtherwise() {
		code.append("else {\n");
	}
	
	/**
	 * The enclosing currentList is saved in curlistN before the loop and restored after it, so
	 * inside the loop currentList is the single element and afterwards the outer list again. The
	 * try/finally detaches the element from rootItem even when the body breaks, continues or
	 * returns.
	 */
	public String compileForEach(SortExpression expr, CommandGroup codeBlock) throws CompilerException {
		qc.compile(expr, getRootContext());
		code.append(qc.getListCode());				
		String varName = getVariableName("iter");
		String curList = getVariableName("curlist");
		code.append("List<? extends Property> ").append(curList).append(" = currentList;\n");
		code.append("for(Property ").append(varName).append(" : ").append(qc.getListName()).append(") {\n");
		code.append("try {\n rootItem.addItem(").append(varName).append(");\n");
		code.append("currentList = new SingleList(").append(varName).append(");\n");
		// block form: the loop is closed later by compileIndent using "iter:curlist"
		if(codeBlock == null) return varName+":"+curList;
		compileCommands(codeBlock);
		compileForEachClose(varName,curList);
		return null;
	}
	
	/**
	 * Closes the try, then the for loop, then restores currentList, mirroring the order
	 * compileForEach opened them in.
	 */
	public void compileForEachClose(String varName, String curList) {
		code.append("} finally {\nrootItem.removeItem(").append(varName).append(");\n}\n");			
		code.append("}\n");
		code.append("currentList = ").append(curList).append(";\n");
	}
	
	/**
	 * Commands are emitted in order; an unknown command type aborts compilation.
	 */
	public void compileCommands(CommandGroup cg) throws CompilerException {
		for(Command c : cg.getCommands()) {
			if(c instanceof CmdBreak) {
				compileBreak((CmdBreak)c);
			} else if(c instanceof CmdContinue) {
				compileContinue((CmdContinue)c);
			} else if(c instanceof CmdReturn) {
				compileReturn((CmdReturn)c);
			} else if(c instanceof CmdCreate) {
				compileCreate((CmdCreate)c);
			} else if(c instanceof CmdSelect) {
				compileSelect((CmdSelect)c);
			} else if(c instanceof CmdTransfer) {
				compileTransfer((CmdTransfer)c);
			} else if(c instanceof CmdDelete) {
				compileDelete((CmdDelete)c);
			} else if(c instanceof CmdSet) {
				compileSet((CmdSet)c);
			} else if(c instanceof CmdUpdate) {
				compileUpdate((CmdUpdate)c);
			} else if(c instanceof CmdSend) {
				compileExecute((CmdSend)c);
			} else {
				throw new CompilerException("Unknown instruction "+c.getClass().getSimpleName());
			}
		}
	}

	/**
	 * Inside a block while or for-each, this leaves that loop, and the for-each finally still
	 * detaches the element.
	 */
	public void compileBreak(CmdBreak cmd) throws CompilerException{
		code.append("break;\n");  
	}
	
	public void compileContinue(CmdContinue cmd) throws CompilerException{
		code.append("continue;\n");  
	}
	
	public void compileReturn(CmdReturn cmd) throws CompilerException{
		ec.compile(cmd.getValue(), getRootContext());
		code.append(ec.getListCode());				
		// "if(true)" keeps the lines after it reachable for javac, such as the method's closing return.
		code.append("if(true) return ").append(ec.getListName()).append(";\n");
	}
	
	/**
	 * A name counts as an item when it is a registered item or is unknown altogether, and only
	 * items get child properties. Example: an undefined "book" becomes a StringItem with children,
	 * while a defined number attribute "price" becomes a single NumberProperty.
	 */
	public void compileCreate(CmdCreate cmd) throws CompilerException {
		String itemName = cmd.getName(); 
		String varName = getVariableName("item");
		boolean isItem = isItem(itemName) || !isDefined(itemName, null);
		String className = getItemObject(itemName, null);
		code.append(isItem ? "Item " : "Property ").append(varName).append(" = new ").append(javaName(className)).append("();\n");
		code.append(varName).append(".setName(\"").append(javaString(resolveItemName(itemName))).append("\");\n");
		if(isItem) {
			int pCount = 0;
			for(CmdCreateProperty prop : cmd.getChildren()) {
				String propName = prop.getName();
				// Children are named after the item variable, e.g. item7_1 and item7_2, so they
				// cannot clash.
				String propVarName = varName+"_"+(++pCount);
				ec.compile(prop.getExpr(), getRootContext());
				// A child name that lookupItem cannot find under this item, nor as any property
				// alias, becomes a StringProperty.
				if(!isDefined(propName, itemName)) className = "StringProperty";
				else className = getItemObject(propName, itemName);
				code.append(ec.getListCode());
				code.append("Property ").append(propVarName).append(" = new ").append(javaName(className)).append("();\n");
				code.append(propVarName).append(".setName(\"").append(javaString(resolveItemName(propName, itemName))).append("\");\n");
				code.append(propVarName).append(".setValue(").append(ec.getListName()).append(");\n");
				code.append(varName).append(".addItem(").append(propVarName).append(");\n");
			}
		}
		// The new object is attached to rootItem and gets it as its parent.
		code.append("rootItem.addItem(").append(varName).append(");\n");
		code.append(varName).append(".setParent(rootItem);\n");
	}

	/**
	 * Selecting only replaces results, which execute returns unless a return command exits first.
	 */
	public void compileSelect(CmdSelect cmd) throws CompilerException {
		qc.compile(cmd.getExpr(), getRootContext());
		code.append(qc.getListCode());
		code.append("results = ").append(qc.getListName()).append(";\n");
	}
	
	/**
	 * The source list code is emitted before the target's. A non-sandbox transfer adds to the
	 * first element of the target list, while the sandbox form adds to rootItem.
	 */
	public void compileTransfer(CmdTransfer cmd) throws CompilerException {
		ec.compile(cmd.getSourceExpr(), getRootContext());
		code.append(ec.getListCode());
		String sourceList = ec.getListName();
		String varName;
		if(!cmd.isSandbox()) {
			ec.compile(cmd.getTargetExpr(), getRootContext());
			code.append(ec.getListCode());
			String targetList = ec.getListName();
			varName = getVariableName("target");			
			code.append("Property ").append(varName).append(" = null;\n"); // if targetList is empty exception is thrown
			code.append("try{").append(varName).append(" = (").append(targetList).append(").get(0);} catch (Exception _) {}\n"); 
			// Only an Item target receives the addition; a null or non-Item target skips the
			// addAll line that follows.
			code.append("if(").append(varName).append(" != null && ").append(varName).append(" instanceof Item )\n");
		} else {
			// sandbox -> add all results to the root
			varName = "rootItem";
		}
		code.append(varName).append(".addAll(");
		// Copy mode wraps the source in HelperFunction.clone; otherwise the same objects are
		// added.
		if(cmd.isCopy()) code.append("HelperFunction.clone(");
		code.append(sourceList);
		if(cmd.isCopy()) code.append(")");
		code.append(");\n");
	}
	
	/**
	 * The loop variable dp is scoped to its own loop, so several deletes in one method do not
	 * clash.
	 */
	public void compileDelete(CmdDelete cmd) throws CompilerException {
		qc.compile(cmd.getExpr(), getRootContext());
		code.append(qc.getListCode());
		code.append("for(Property dp : ").append(qc.getListName()).append(")\n");
		code.append("dp.delete();\n");
	}	
	
	/**
	 * The value list is computed once before the loop, so every selected property receives the
	 * same list object.
	 */
	public void compileSet(CmdSet cmd) throws CompilerException {
		qc.compile(cmd.getExpr(), getRootContext());
		code.append(qc.getListCode());
		ec.compile(cmd.getValue(), getRootContext());
		code.append(ec.getListCode());
		code.append("for(Property sp : ").append(qc.getListName()).append(")\n");
		code.append("sp.setValue(").append(ec.getListName()).append(");\n");
	}
	
	public void compileUpdate(CmdUpdate cmd) throws CompilerException {
		qc.compile(cmd.getExpr(), getRootContext());
		code.append(qc.getListCode());
		code.append("for(Property up : ").append(qc.getListName()).append(")\n");
		code.append("up.update();\n");
	}

	/**
	 * A function call wraps each argument list in a StringItem named parameter, passes them inside
	 * a root Container to the private method named by the function's id, and stores the result.
	 * Otherwise all argument lists are merged and handed to the first element of the target query,
	 * if it is Executable, and its return value becomes results.
	 */
	public void compileExecute(CmdSend cmd) throws CompilerException {
		String execList = getVariableName("params");
		if(cmd.isFunction()) code.append("LinkedList<Property> ").append(execList).append(" = new LinkedList<Property>();\n");
		else code.append("ListMerge ").append(execList).append(" = new ListMerge();\n");
		
		for(Expression expr : cmd.getExpr()) {
			ec.compile(expr, getRootContext());
			code.append(ec.getListCode());
			if(cmd.isFunction()) code.append(execList).append(".add(new StringItem(\"parameter\", ").append(ec.getListName()).append("));\n");
			else code.append(execList).append(".addAll(").append(ec.getListName()).append(");\n");
		}
		if(cmd.isFunction()) {
			// resolveItemName maps the called name to its fncN id; an unregistered name is used as
			// is and must pass javaName.
			code.append("results = ").append(javaName(resolveItemName(cmd.getFncName()))).append("(new SingleList(new com.veltarex.base.resource.Container(\"root\", ").append(execList).append(")));\n");
		}
		else {
			qc.compile(cmd.getTarget(), getRootContext());
			code.append(qc.getListCode());
			String sourceList = qc.getListName();
			String varName = getVariableName("target");
			code.append("Property ").append(varName).append(" = null;\n"); // if targetList is empty exception is thrown
			code.append("try{").append(varName).append(" = (").append(sourceList).append(").get(0);} catch (Exception _) {}\n"); 
			code.append("if(").append(varName).append(" != null && ").append(varName).append(" instanceof Executable )\n");
			code.append("results = ((Executable)").append(varName).append(").execute(").append(execList).append(");\n");
		}
	}
	
	/**
	 * Example: prefix iter with the counter at 4 gives iter5.
	 */
	public String getVariableName(String prefix) {
		return prefix+(++varCounter);
	}

	/**
	 * Escapes backslash, double quote and control characters so the text can sit inside a Java
	 * string literal; control characters become three-digit octal escapes, e.g. a newline (10)
	 * becomes \012. A null input yields the four letters null.
	 */
	private static String javaString(String s) {
		if(s == null) return "null";
		StringBuilder sb = new StringBuilder();
		for(int i=0;i<s.length();i++) {
			char c = s.charAt(i);
			if(c == '\\') sb.append("\\\\");
			else if(c == '"') sb.append("\\\"");
			else if(c < 0x20 || c == 0x7f) sb.append(String.format("\\%03o", (int) c));
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Accepts only dotted Java identifiers and returns the name unchanged. split with -1 keeps
	 * empty parts, so "a..b", ".a" and "a." fail on the empty part; "run.Job1" passes, and "1Job"
	 * fails on its first character.
	 */
	private static String javaName(String name) throws CompilerException {
		if(name == null || name.isEmpty()) throw new CompilerException("Invalid name \""+name+"\".");
		for(String part : name.split("\\.", -1)) {
			if(part.isEmpty() || !Character.isJavaIdentifierStart(part.charAt(0))) throw new CompilerException("Invalid name \""+name+"\".");
			for(int i=1;i<part.length();i++) {
				if(!Character.isJavaIdentifierPart(part.charAt(i))) throw new CompilerException("Invalid name \""+name+"\".");
			}
		}
		return name;
	}
	
	/**
	 * An IdStructure with no id takes its first alias as id. A parent structure gets one key per
	 * pair of alias and parent alias, e.g. aliases price and cost under an item aliased book and
	 * volume give four keys; with no parent, each alias pairs with null. Later items and
	 * properties replace earlier ones under the same key, while the first adjective for a key is
	 * kept.
	 */
	public void registerItem(Structure s) throws CompilerException {
		if(s instanceof IdStructure && (((IdStructure)s).getId() == null || ((IdStructure)s).getId().isEmpty())) ((IdStructure)s).setId(s.getAliases().get(0));
		List<Pair<String, String>> keys = null;
		if(s instanceof ParentStructure) {
			keys = new LinkedList<Pair<String, String>>();
			for(String name : s.getAliases()) {
				if(((ParentStructure) s).getParent() != null)
					for(String parent : ((ParentStructure) s).getParent().getAliases())
						keys.add(new Pair<String,String>(name, parent));
				else
					keys.add(new Pair<String,String>(name, null));
			}
		}		
		if(s instanceof ItemStructure) {
			for(String name : s.getAliases()) {
				registry.getItems().put(name, (ItemStructure) s);
			}
		} else if(s instanceof PropertyStructure) {
			for(Pair<String, String> key : keys) 
				registry.getProperties().put(key,(PropertyStructure) s);
		} else if(s instanceof AdjetiveStructure) {
			for(Pair<String, String> key : keys) {
				ItemStructure is = registry.getItems().get(key.second);
				if(is == null) throw new CompilerException("Item '"+key.second+"' needs to be defined in order to be used in adjectives."); 
				// The key takes the parent item's id rather than the alias written, so
				// getAdjetiveExpression finds it from any of the parent's aliases.
				key = new Pair<String, String>(key.first, is.getId());
				if(registry.getAdjetives().get(key) == null) registry.getAdjetives().put(key, (AdjetiveStructure) s);
			}
		}
	} 

	public String resolveItemName(String name) throws CompilerException {
		return resolveItemName(name, null);
	}
	
	/**
	 * Registered names map to their structure's id; unknown names pass through unchanged.
	 */
	public String resolveItemName(String name, String parentName) throws CompilerException {
		IdStructure s = lookupItem(name, parentName);
		return s != null ? s.getId() : name;
	}

	private boolean isDefined(String name, String parentName) throws CompilerException {
		if(lookupItem(name, parentName) != null) return true;
		else return false;
	}
	
	/**
	 * Picks the runtime class for create: unknown names and items without a class become
	 * StringItem, properties map by type code, and functions use their fncN id.
	 */
	private String getItemObject(String name, String parentName) throws CompilerException {
		IdStructure item = lookupItem(name, parentName);
		String className = null;
		if(item == null) {
			className = "StringItem";
		} else {
			if(item instanceof ItemStructure) {
				className = ((ItemStructure)item).getClassName();
				if(className == null || className.isEmpty()) className = "StringItem";
			} else {
				switch(((PropertyStructure)item).getType()) {
					case T_NUMBER: className = "NumberProperty"; break;
					case T_DATE: className = "DateProperty"; break;
					case T_BINARY: className = "BinaryItem"; break;
					case T_FUNCTION: className = item.getId(); break;
					default: className = "StringProperty";
				}
			}
		}
		return className;
	}
	
	/**
	 * With a parent, the property under (name, parent) is tried; without one, the item of that
	 * name. Failing that, a property under (name, parentName) is tried, which without a parent
	 * finds a parentless property. Last, the first property in map iteration order that has the
	 * alias is returned whatever its parent, e.g. price under book may resolve to a price defined
	 * under car.
	 */
	private IdStructure lookupItem(String name, String parentName) throws CompilerException {
		IdStructure result = null;
		Pair<String,String> key = new Pair<String,String>(name, parentName);
		if(parentName != null) result = registry.getProperties().get(key);
		else result = registry.getItems().get(name);
		if(result == null) { // fall back to a property registered under this key
			result = registry.getProperties().get(key);
			if(result == null) { // fall back to any property having this alias
				for(PropertyStructure p : registry.getProperties().values()) {
					for(String alias : p.getAliases()) {
						if(alias.equals(name)) return p;
					}
				}
			}
		}
		return result;
	}
	
	public boolean isItem(String name) {
		return registry.getItems().containsKey(name);
	}
	
	/**
	 * The parent's id, not the alias passed, forms the key, matching how registerItem stores
	 * adjectives; null means the item has no adjective of that name.
	 */
	public AdjBooleanExpression getAdjetiveExpression(String name, String parentName) throws CompilerException {
		AdjetiveStructure as = registry.getAdjetives().get(new Pair<String, String>(name, registry.getItems().get(parentName).getId()));
		return as != null ? as.getFilter() : null;
	}
	
	/**
	 * Name of the context parameter in every generated method, handed to the helper compilers so
	 * their code refers to it.
	 */
	public String getRootContext() {
		return "rootContext"; 
	}

	public String getCode() {
		return code.toString();
	}
	
	/**
	 * Builds the Java text, then compiles it into Manager's class loader. All problems are joined
	 * into one exception, each with its line and column ranges. On success the collected bytes are
	 * registered under com.veltarex.run plus the name, matching the package line compileAsJava
	 * emits, and the class is loaded and instantiated through its no-argument constructor.
	 */
	public Executable compileAsClass(Model model, String className) throws VeltarexException {
		compileAsJava(model, className);
		final ByteArrayOutputStream bout = new ByteArrayOutputStream();
		VeltarexLoader loader = Manager.getClassLoader();
		// The reader hands out the whole generated source for any path under com/veltarex/run/. The
		// store appends every written class file to one buffer, which is then registered as the
		// single class.
		final CompilationResult compileResult = javaCompiler.compile(new String[] { "com/veltarex/run/"+className }, new ResourceReader() {

			public boolean isAvailable(String path) 
			{
				return path.startsWith("com/veltarex/run/");
			}

			public byte[] getBytes(String path) 
			{ 
				try {
					// UTF-8 is a charset every Java platform must support, so the catch is not
					// reached.
					return code.toString().getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					return null;
				}
			}
		}, new ResourceStore() {
			
			public void write(String path, byte[] data) 
			{ 
				try {
					bout.write(data);
				} catch (IOException ex) { }
			}

			public void remove(String path) {
				// Removing any path drops everything collected so far.
				bout.reset();
			}
			
			// Nothing is held before the class is written, so the lookups of other names during
			// the compile find no class here.
			@Override
			public byte[] read(String path) {
				return path.startsWith("com/veltarex/run/") && bout.size() > 0 ? bout.toByteArray() : null;
			}
		}, loader, settings);
		CompilationProblem[] problem = compileResult.getErrors();
		if(problem.length > 0) {
			StringBuffer error = new StringBuffer();
			for(int i=0;i<problem.length;i++) {
				error.append("[line: ").append(problem[i].getStartLine()).append("-").append(problem[i].getEndLine());
				error.append(", col: ").append(problem[i].getStartColumn()).append("-").append(problem[i].getEndColumn());
				error.append("] ").append(problem[i].getMessage()).append(".\n");
			}
			throw new VeltarexException(error.toString());
		}
		else loader.registerClass("com.veltarex.run."+className, bout.toByteArray());
		Executable result  = null;
		try {
			Class<?> iClass = loader.loadClass("com.veltarex.run."+className);
			if(iClass != null) result = (Executable) iClass.newInstance();
		} catch (Exception e) {
			throw new VeltarexException("Failed to load class.", e);
		}
		if(result == null) throw new VeltarexException("Internal Error, class not found.");
		return result;
	}
	
	/**
	 * Type codes stored in PropertyStructure: getAttributeType yields the first four and function
	 * registration uses T_FUNCTION, and getItemObject maps each code to a runtime class.
	 */
	protected static final int T_STRING = 0;
	protected static final int T_NUMBER = 1;
	protected static final int T_DATE = 2;
	protected static final int T_BINARY = 3;
	protected static final int T_FUNCTION = 4;
		
}
