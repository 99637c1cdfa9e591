package com.caverock.androidsvg;

/**
 * Settings that can be applied to an SVG rendering operation.
 */
public class f_2 {

    CSSParser.Ruleset a = null;
    PreserveAspectRatio b = null;

    String c = null;
    SVG.Box d = null;

    String e = null;
    SVG.Box f = null;


    /**
     * Create a new f_2 object with no custom settings applied.
     */
    public f_2()
    {
    }


    /**
     * Parse the given text with a {@code CSSParser} and keep the result.
     *
     * @param document the text to parse.
     * @return this object.  This allows calls to be chained together.
     */
    public f_2 a(String document)
    {
        // The text is parsed with CSSParser in its RenderOptions mode, and the result replaces any
        // earlier one rather than being merged with it.
        this.a = new CSSParser(CSSParser.Source.RenderOptions).parse(document);
        return this;
    }


    /**
     * Return true if a parsed result is present and not empty.
     *
     * @return true if there is a non-empty parsed result.
     */
    public boolean b()
    {
        // A parsed result whose ruleCount() is zero reports false, the same as having no result at
        // all.
        return (a != null && a.ruleCount() > 0);
    }


    /**
     * Return true if field {@code b} is set.
     *
     * @return true if {@code b} is not null.
     */
    public boolean c()
    {
        return (b != null);
    }


    /**
     * Return true if field {@code c} is set.
     *
     * @return true if {@code c} is not null.
     */
    public boolean d()
    {
        return (c != null);
    }


    /**
     * Return true if field {@code e} is set.
     *
     * @return true if {@code e} is not null.
     */
    public boolean e()
    {
        return (e != null);
    }


    /**
     * Return true if the rectangle {@code d} is set.
     *
     * @return true if {@code d} is not null.
     */
    public boolean f()
    {
        return (d != null);
    }


    /**
     * Return true if the rectangle {@code f} is set.
     *
     * @return true if {@code f} is not null.
     */
    public boolean g()
    {
        return (f != null);
    }


    /**
     * Set the rectangle {@code f}.
     *
     * @param minX
     * @param minY
     * @param width
     * @param height
     * @return this object
     */
    public f_2 h(float minX, float minY, float width, float height)
    {
        // The values are stored as given and replace any earlier f.
        this.f = new SVG.Box(minX, minY, width, height);
        return this;
    }



    /**
     * Create a new f_2 object by copying the existing one,
     * which may be null. The copied values are shared, not cloned,
     * and field {@code c} is not copied.
     *
     * @param that the original object.
     */
    public f_2(f_2 that)
    {
        // A null source leaves every field at its null default.
        if (that == null)
            return;

        // Only non-null fields are copied. A new object starts with every field null, so this
        // gives the same result as plain assignment.
        if (that.a != null)   this.a = that.a;
        if (that.b != null)  this.b = that.b;

        if (that.d != null)        this.d = that.d;
        if (that.e != null)     this.e = that.e;
        if (that.f != null)     this.f = that.f;
    }

}
